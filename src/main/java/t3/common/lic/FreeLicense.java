package t3.common.lic;

/**
 * The licence the program runs on when no other is installed.
 */
public class FreeLicense extends License {
    public FreeLicense() {
        super("Free", Edition.FREE);
    }
}
