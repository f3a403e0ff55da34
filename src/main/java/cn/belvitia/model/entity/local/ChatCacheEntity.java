/*
 * Plain holder of two int counters, getfrom and sendfrom, both starting at zero.
 */
package cn.belvitia.model.entity.local;

public class ChatCacheEntity {

    private int getfrom=0;
    private int sendfrom=0;

    public int getGetfrom() {
        return getfrom;
    }

    public void setGetfrom(int getfrom) {
        this.getfrom = getfrom;
    }

    public int getSendfrom() {
        return sendfrom;
    }

    public void setSendfrom(int sendfrom) {
        this.sendfrom = sendfrom;
    }
}
