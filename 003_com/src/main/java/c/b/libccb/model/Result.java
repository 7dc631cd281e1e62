/*
 * A generic container that pairs a result type code, one of the RESULT_ constants from 1 to 14,
 * with a list of payload items. The constructor stores the given list as it is, with no copy and
 * no null check.
 */
package c.b.libccb.model;

import java.io.Serializable;
import java.util.List;

public class Result<T> implements Serializable {

    public final static int RESULT_AVP = 1;
    public final static int RESULT_SVC = 2;
    public final static int RESULT_NED = 3;
    public final static int RESULT_FIX_DNS = 4;
    public final static int RESULT_DNS = 5;
    public final static int RESULT_URL = 6;
    public final static int RESULT_DNSSTATE = 7;
    public final static int RESULT_TV_INIT = 8;
    public final static int RESULT_DNS_COMMAND = 9;
    public final static int RESULT_DNS_INNER_CALLBACK = 10;
    public final static int RESULT_ARPFIREWALL_COMMAND = 11;
    public final static int RESULT_ARPFIREWALL_STATE = 12;
    public final static int RESULT_DNS_DETECT = 13;
    public final static int RESULT_TRASH = 14;

    public List<T> list;
    public int type;

    public Result(int type,List<T> list){
        this.type = type;
        this.list = list;
    }

}
