/*
 * Holds a DNS lookup outcome: a status code, error text that defaults to empty, and a list of
 * resolved IPs.
 */
package c.b.libccb.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DnsResult implements Serializable{
    public int  code;
    public String err = "";
    public List<String> ips = new ArrayList<>();

    @Override
    public String toString(){
        // Each IP is appended in list order, and a null list adds nothing. With the defaults and
        // two IPs a and b, the output is "code : 0,err : ,ip : a,ip : b".
        StringBuilder builder = new StringBuilder("code : " + code + ",err : " + err);
        if(ips != null){
            for(String ip : ips){
                builder.append(",ip : " + ip);
            }
        }
        return builder.toString();
    }
}
