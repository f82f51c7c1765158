package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Small working replacement for android-wheel's AbstractWheelTextAdapter (not served by any
 * registry): each item is the layout itemResource, whose TextView itemTextResource (or the
 * layout itself, with NO_RESOURCE) shows getItemText(index).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected static final int NO_RESOURCE = 0;

    protected Context context;
    protected int itemResourceId;
    protected int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    protected abstract CharSequence getItemText(int index);

    /**
     * Unlike android-wheel's adapter, whose getItem returns null when the index is outside 0 to
     * getItemsCount() minus one, this stub checks no range and passes any index on to getItemText.
     */
    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        }
        TextView text = itemTextResourceId == NO_RESOURCE
                ? (TextView) convertView : (TextView) convertView.findViewById(itemTextResourceId);
        text.setText(getItemText(index));
        return convertView;
    }
}
