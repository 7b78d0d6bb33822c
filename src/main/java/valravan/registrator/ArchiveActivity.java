/*
 * Lists saved recordings newest first, plays one on tap and offers send, delete and delete-older
 * actions from a long-press menu. The items array is the only link between list positions and
 * files. For that reason every action re-reads the directory through refresh, which keeps the
 * adapter and the array in step.
 */
package valravan.registrator;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class ArchiveActivity extends ListActivity {

    private static final String TAG = "listLog";

    private static final int MENU_SEND = 1;
    private static final int MENU_DELETE = 2;
    private static final int MENU_DELETE_BEFORE = 3;

    private Item[] items;
    private Mail mail;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without registering the list, long presses would never open the menu built in
        // onCreateContextMenu.
        registerForContextMenu(getListView());
        mail = new Mail(this);
        refresh();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(Menu.NONE, MENU_SEND, Menu.NONE, R.string.send);
        menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.delete);
        menu.add(Menu.NONE, MENU_DELETE_BEFORE, Menu.NONE, R.string.delete_before);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        if (BuildConfig.DEBUG) Log.d(TAG, "Click menu: " + menuItem);
        // The menu position indexes items, which holds only because refresh built the adapter from
        // this same array.
        Item item = items[((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).position];
        if (BuildConfig.DEBUG) Log.d(TAG, "Item: " + item);
        switch (menuItem.getItemId()) {
            case MENU_SEND:
                // The rename sets status N and yields the new path, so the refreshed list shows
                // the new name and the mail attaches the file that now exists.
                item = item.setStatus('N');
                refresh();
                mail.send(item);
                break;
            case MENU_DELETE:
                item.delete();
                refresh();
                break;
            case MENU_DELETE_BEFORE:
                // Removes recordings strictly older than this one; this one and any with the same
                // stamp stay.
                item.deleteBefore();
                refresh();
                break;
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Rebuilds both the array and the adapter from the directory; onCreate and every menu action
     * rely on it.
     */
    public void refresh() {
        items = Item.items();
        setListAdapter(new ItemArrayAdapter(this, items));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        if (BuildConfig.DEBUG) Log.d(TAG, "Click item: position: " + position);
        Intent i = new Intent(this, PlayActivity.class);
        // The plain path string goes under this key; PlayActivity reads it back with
        // getStringExtra under the same key.
        i.putExtra(Intent.EXTRA_ORIGINATING_URI, items[position].getPath());
        startActivity(i);
    }
}
