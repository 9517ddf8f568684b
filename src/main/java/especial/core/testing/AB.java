/*
 * Holds one lazily created instance that keeps an A/B label and works out the user's group from
 * the stored user id. setIdentityWithAmplitude stores the id first so that getUserType can read it
 * back, then sends the group to Amplitude as a user property.
 */
package especial.core.testing;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;

import especial.core.util.Constants;
import especial.core.util.SharedPref;

public class AB {

    private static AB ab = null;

    private String ab_variable = "A";

    public static AB getInstance()
    {
        // Creates the instance on the first call and returns that same object on every later call.
        return ab!=null?ab: (ab = new AB());
    }

    public void setIdentityWithAmplitude(int user_id) {
        Identify identify = new Identify();
        // Has to run before getUserType below, which reads this id back; if the id is 0,
        // getUserType returns null, and the comparison then maps null to "USER B".
        SharedPref.getInstance().setIntPref(Constants.USER_ID, user_id);
        identify.append("ab-tests", getUserType() == User.A ? "USER A" : "USER B");
        Amplitude.getInstance().identify(identify);
    }

    public void setUpAB(String ab)
    {
        // Null, or any text other than A or B in any case, leaves the current label as it is.
        if(ab!=null){
            if(ab.equalsIgnoreCase("A")){
                ab_variable = "A";
            }else if(ab.equalsIgnoreCase("B")){
                ab_variable = "B";
            }
        }
    }

    // Even user ids fall into group A, odd ones into group B; no stored id means no group.
    public User getUserType()
    {
        int user_id = SharedPref.getInstance().getIntPref(Constants.USER_ID);
        return (user_id != 0) ? (user_id % 2 == 0) ? User.A : User.B : null;
    }

    public String getAb_variable() {
        return ab_variable;
    }

    public enum User
    {
        A,B
    }
}
