package valravan.registrator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

/**
 * Shows each recording as a row of layout item: its date as the label and its status as the icon.
 */
public class ItemArrayAdapter extends ArrayAdapter<Item> {

    public ItemArrayAdapter(Context context, Item[] items) {
        // The label gets Item.toString, the recording's date.
        super(context, R.layout.item, R.id.label, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ImageView icon = view.findViewById(R.id.icon);
        switch (getItem(position).getStatus()) {
            case 'S':
                icon.setImageResource(R.drawable.ok);
                break;
            case 'F':
                icon.setImageResource(R.drawable.fail);
                break;
            default:
                // A new recording, not sent yet, has no icon.
                icon.setImageDrawable(null);
                break;
        }
        return view;
    }

}
