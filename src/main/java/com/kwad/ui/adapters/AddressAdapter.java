/*
 * Shows a list of android.location.Address objects as one line of text each. getView reuses rows
 * through a holder kept in each row's tag. It takes the Address for the position from the list
 * given to the constructor and shows the string getAddress builds from the non-empty address
 * fields.
 */
package com.kwad.ui.adapters;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends ArrayAdapter<Address>
{

    private LayoutInflater mInflater;

    /**
     * Replaced by the constructor's list, which getItem reads directly instead of going through
     * ArrayAdapter.
     */
    private List<Address> addresses = new ArrayList<Address>();

    public AddressAdapter(Context context,List<Address> items)
    {
        // getView inflates its own simple_list_item_1 rows rather than using the layout passed to
        // ArrayAdapter here.
        super(context, android.R.layout.simple_dropdown_item_1line, items);
        mInflater = LayoutInflater.from(context);
        addresses = items;
    }

    @Override
    public Address getItem(int position)
    {
        return addresses.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        AddressViewHolder vh;
        // With no row to reuse, one is inflated and its holder stored with setTag. A reused row's
        // tag is cast straight back, so that row must have been built here.
        if (convertView == null)
        {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            vh = new AddressViewHolder(convertView);
            convertView.setTag(vh);
        }
        else
        {
            vh = (AddressViewHolder)convertView.getTag();
        }

        String address = getAddress(getItem(position));

        vh.textView.setText(address == null ? "" : address);
        return convertView;
    }

    public String getAddress(Address add)
    {
        // Non-empty fields are added in this order: feature name, street, locality, admin area,
        // postal code, country, phone, URL. Example: Cafe, Main St, Springfield, IL, 62701, USA
        // gives "Cafe, Main St, Springfield, IL, 62701 USA". A null address gives an empty string,
        // never null.
        StringBuilder output = new StringBuilder();
        if (add != null)
        {
            String featureName = add.getFeatureName();
            if (!TextUtils.isEmpty(featureName))
            {
                output.append(featureName).append(", ");
            }
            String thoroughfare = add.getThoroughfare();
            // The thoroughfare is shown unless it equals the feature name,
            // so a feature name that already is the street is not printed twice.
            if (!TextUtils.isEmpty(thoroughfare)
                    && (TextUtils.isEmpty(featureName) || !(featureName.equals(thoroughfare))))
            {
                output.append(thoroughfare).append(", ");
            }
            String locality = add.getLocality();
            if (!TextUtils.isEmpty(locality))
            {
                output.append(locality).append(", ");
            }
            String adminArea = add.getAdminArea();
            if (!TextUtils.isEmpty(adminArea))
            {
                output.append(adminArea).append(", ");
            }
            // Holds the postal code, which gets no trailing comma, so the country after it is
            // joined by a single space.
            String subAdminArea = add.getPostalCode();
            if (!TextUtils.isEmpty(subAdminArea))
            {
                output.append(subAdminArea);
            }
         

            String country = add.getCountryName();
            if (!TextUtils.isEmpty(country))
            {
                output.append(" " + country);
            }
            String phone = add.getPhone();
            if (!TextUtils.isEmpty(phone))
            {
                output.append(" " + phone);
            }
            String url = add.getUrl();
            if (!TextUtils.isEmpty(url))
            {
                output.append(" " + url);
            }
        }
        return output.toString();
    }

    class AddressViewHolder
    {
        TextView textView;

        private AddressViewHolder(View view)
        {
            // android.R.id.text1 is the TextView in the platform simple_list_item_1 layout that
            // getView inflates.
            textView = (TextView)view.findViewById(android.R.id.text1);
        }
    }

}
