/*
 * Checks the launched MainActivity: the first two children of its layout root are the Video and
 * Archive buttons, and the options item Menu.FIRST is titled Options and starts PrefActivity.
 */
package valravan.registrator;

import android.view.Menu;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void launcherShowsVideoAndArchiveAndOptionsOpensSettings() throws Exception {
        MainActivity activity = launch();
        // Child 0 of the content view is the layout root, and the buttons are found by index, so
        // their order in the layout matters.
        ViewGroup main = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Video", ((Button) main.getChildAt(0)).getText().toString());
        assertEquals("Archive", ((Button) main.getChildAt(1)).getText().toString());

        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Options", menu.findItem(Menu.FIRST).getTitle().toString());
        // performIdentifierAction selects the item as a tap would.
        menu.performIdentifierAction(Menu.FIRST, 0);
        assertEquals(PrefActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

}
