/*
 * Serializable wrapper for one survey Campaign, which stays null until setCampaign is called.
 */
package especial.core.model;

import java.io.Serializable;

public class NpsModel implements Serializable{

    Campaign campaign;

    public Campaign getCampaign() {
        return campaign;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }
}
