/*
 * Holds one entry of the number list as six strings, set together by the constructor and changed
 * one at a time through setters. CustomAdapter_numeri reads title, subtitle, duration, date and
 * foto to fill a row, and foto is expected to hold one of the color names the adapter matches.
 */
package it.dravoria.chimistachiamando.Adapter;

public class Numeri {

    private String title_numeri;
    private String subtitle_numeri;
    private String numeri_durata;
    private String data_numeri;
    private String foto_numeri;
    private String objectId_numeri;


    /**
     * Arguments go in the order title, subtitle, duration, date, foto, objectId; all are Strings,
     * so swapping two still compiles.
     */
    public Numeri(String title_numeri, String subtitle_numeri, String numeri_durata,String data_numeri,String foto_numeri, String objectId_numeri) {

        this.title_numeri = title_numeri;
        this.subtitle_numeri = subtitle_numeri;
        this.numeri_durata = numeri_durata;
        this.data_numeri= data_numeri;
        this.foto_numeri = foto_numeri;
        this.objectId_numeri=objectId_numeri;

    }
    public String getTitle_numeri() {
        return this.title_numeri;
    }

    public void setTitle_numeri(String title_numeri) {
        this.title_numeri = title_numeri;
    }

    public String getSubtitle_numeri() {
        return this.subtitle_numeri;
    }

    public void setSubtitle_numeri(String subtitle_numeri) {
        this.subtitle_numeri = subtitle_numeri;

    }

    /**
     * Returns the numeri_durata field; the getter and setter names carry a _numeri suffix that the
     * field lacks.
     */
    public String getNumeri_durata_numeri() {
        return this.numeri_durata;
    }

    public void setNumeri_durata_numeri(String numeri_durata) {
        this.numeri_durata = numeri_durata;
    }

    public String getData_numeri() {
        return this.data_numeri;
    }

    public void setData_numeri(String data_numeri) {
        this.data_numeri = data_numeri;
    }

    public String getFoto_numeri() {
        return this.foto_numeri;
    }

    public void setFoto_numeri(String foto_numeri) {
        this.foto_numeri = foto_numeri;
    }

    public String getObjectId_numeri(){
        return this.objectId_numeri;
    }

    public void setObjectId_numeri(String objectId_numeri){
        this.objectId_numeri=objectId_numeri;
    }
}
