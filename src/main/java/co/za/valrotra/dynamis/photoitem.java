/*
 * Pairs a photo identifier with its URL string in public, reassignable fields.
 */
package co.za.valrotra.dynamis;

public class photoitem {
    public String IDPhoto;
    public  String URL;

    public photoitem(String IDPhoto,String URL){
        this.IDPhoto = IDPhoto;
        this.URL = URL;
    }
}
