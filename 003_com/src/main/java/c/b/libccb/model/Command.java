/*
 * Describes a scan request by a type code and two flags. A Command can only be made through the
 * nested Builder, because the constructor is private. Ready-made instances are exposed as
 * constants for common requests.
 */
package c.b.libccb.model;

public class Command {

    public final static int AVP = 0;
    public final static int SVC = 1;
    public final static int NED = 2;

    private int type;
    private boolean withPoc;
    private boolean sysApp;

    /**
     * Builder defaults are type AVP and both flags false. For example, AvpCommandWithoutSystemApp
     * ends up with type 0, withPoc false and sysApp false.
     */
    public final static Command AvpCommandWithSystemApp =  new Builder(AVP).sysApp(true).build();

    public final static Command AvpCommandWithoutSystemApp =  new Builder(AVP).build();

    public final static Command SvcCommandWithPoc =  new Builder(AVP).withPoc(true).build();

    public final static Command AvpCommandWithoutPoc =  new Builder(AVP).build();

    public final static Command NedCommand =  new Builder(NED).build();

    public int getType() {
        return type;
    }

    public boolean isSysApp() {
        return sysApp;
    }

    public boolean isWithPoc() {
        return withPoc;
    }

    private Command(int type,boolean withPoc,boolean sysApp){
        this.type = type;
        this.withPoc = withPoc;
        this.sysApp = sysApp;
    }

    public static int getAVP() {
        return AVP;
    }

    public static int getSVC() {
        return SVC;
    }

    /**
     * The Builder is package-private, so only code in this package can build custom commands. Each
     * setter returns the same Builder for chaining, and build copies the current values into a new
     * Command.
     */
    static class Builder{

        int type = AVP;
        boolean withPoc = false;
        boolean sysApp = false;

        Builder(int type) {
            this.type = type;
        }

        Command build(){
            return new Command(type,withPoc,sysApp);
        }

        Builder sysApp(boolean sysApp) {
            this.sysApp = sysApp;
            return this;
        }

        Builder type(int type) {
            this.type = type;
            return this;
        }

        Builder withPoc(boolean withPoc) {
            this.withPoc = withPoc;
            return this;
        }
    }
}
