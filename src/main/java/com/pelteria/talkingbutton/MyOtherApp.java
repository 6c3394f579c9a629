/*
 * Holds one entry for the other-apps screen: a title, an image resource id, a description and a
 * link, set once in the constructor and only read afterwards.
 */
package com.pelteria.talkingbutton;

class MyOtherApp{
    private final String AppTitle;
    private final int AppImage;
    private final String AppDescription;
    private final String AppLink;

    MyOtherApp(String AppTitle, int AppImage, String AppDescription, String AppLink) {
        this.AppTitle= AppTitle;
        this.AppImage=AppImage;
        this.AppDescription=AppDescription;
        this.AppLink=AppLink;
    }

    String getAppTitle(){
        return AppTitle;
    }

    int getAppImage() {
        return AppImage;
    }

    String getAppDescription(){
        return AppDescription;
    }

    String getAppLink(){
        return AppLink;
    }
}
