/*
 * Editorial block with a fixed number and four image and link slots, each set and read on its own.
 * Each image pairs with the link of the same digit, image1 with link1 and so on, and any slot that
 * is not set stays null.
 */
package com.evlanix.android.model;

public class EditorialItem {
    /**
     * Final and set in the constructor; the only field without a setter.
     */
    private final int number;
    private String image1, image2, image3, image4;
    private String link1, link2, link3, link4;

    public EditorialItem(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getImage3() {
        return image3;
    }

    public void setImage3(String image3) {
        this.image3 = image3;
    }

    public String getImage4() {
        return image4;
    }

    public void setImage4(String image4) {
        this.image4 = image4;
    }

    public String getLink1() {
        return link1;
    }

    public void setLink1(String link1) {
        this.link1 = link1;
    }

    public String getLink2() {
        return link2;
    }

    public void setLink2(String link2) {
        this.link2 = link2;
    }

    public String getLink3() {
        return link3;
    }

    public void setLink3(String link3) {
        this.link3 = link3;
    }

    public String getLink4() {
        return link4;
    }

    public void setLink4(String link4) {
        this.link4 = link4;
    }
}
