/*
 * Binds each WaxAlertContact to an item_contact row that shows its name and has a delete icon. A
 * tap on the icon, or inside its enlarged touch area, hands that row's contact to the public
 * listener, which the owning screen must assign. While the listener is null, taps do nothing. Rows
 * are recycled through convertView, so every bind overwrites the name, the touch delegate and the
 * click listener left by the previous contact.
 */
package com.lordevex.mobile.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordevex.mobile.R;
import com.lordevex.mobile.component.WaxAlertContact;

import java.util.List;

/**
 * Adapter for contact list.
 * 
 */
public final class ContactListAdapter extends ReplaceableArrayAdapter<WaxAlertContact> {
    /**
     * The same list the superclass was given, read directly by position in getView.
     */
    private List<WaxAlertContact> contacts;

    /**
     * Callback of contact deletion.
     */
    public interface OnContactDeleteListener {
        void onContactDelete(WaxAlertContact contact);
    }

    /**
     * Null until a caller sets it, and checked on every click, so it can be assigned or replaced
     * after the adapter is built.
     */
    public OnContactDeleteListener listener;

    public ContactListAdapter(Context context, List<WaxAlertContact> contacts) {
        super(context, R.layout.item_contact, contacts);
        this.contacts = contacts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_contact, null);
        } else {
            view = convertView;
        }
        // contact is final so the click listener below captures this row's contact, not whatever
        // the recycled row shows later.
        final WaxAlertContact contact = contacts.get(position);
        if (contact != null) {
            TextView contactName = (TextView) view.findViewById(R.id.item_contact_title);
            contactName.setText(contact.getName());

            ImageView ic_delete = (ImageView) view.findViewById(R.id.item_contact_delete);
            // The delegate goes on the icon's parent because a TouchDelegate forwards the touches
            // its parent view receives inside the given rect.
            View parent1 = (View)ic_delete.getParent();
            Rect bounds = new Rect();
            //You first have to get the ImageView.getHitRect(existingRect)
            ic_delete.getHitRect(bounds);
            //Then you enlarge it to whatever you want
            bounds.top -= 10;
            // Grows the hit rect, in the parent's pixel coordinates, by 10 above and below and by
            // 20 left and right, so a 40 by 40 icon becomes an 80 by 60 target.
            bounds.bottom += 10;
            bounds.left -= 20;
            bounds.right += 20;
            //Then you set the touch delegate to the parent view, setting the bounds and the delegate view itself
            parent1.setTouchDelegate( new TouchDelegate( bounds, ic_delete));

            ic_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onContactDelete(contact);
                    }
                }
            });
        }
        return view;
    }
}
