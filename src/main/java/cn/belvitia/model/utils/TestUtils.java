/*
 * Counts the years of compound growth a starting number needs to reach a target, truncating each
 * year's gain to a whole number.
 */
package cn.belvitia.model.utils;

public class TestUtils {

    public static void main(String[] args){
        long target=7000000000l;
        double inRate=0.014;
        long havenPeople=6000000000l;
        int years=(int)getYears(havenPeople,inRate,target);
    }

    public static long getYears(long basicNumber,double rate,long targetNumber){
        long nowaday=basicNumber;
        int year=0;
        // The do-while body runs at least once, so a base already at or above the target still
        // returns 1.
        do{
            long offset=(long)(nowaday*rate);
            nowaday+=offset;
            year++;
        }while(nowaday<targetNumber);
        return year;
    }


}
