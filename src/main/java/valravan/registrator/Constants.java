/*
 * Request code shared by Camera.record and MainActivity.onActivityResult to match video results.
 */
package valravan.registrator;

public class Constants {

    public static final int REQUEST_CODE_VIDEO = 1;

}
