/*
 * Builds list rows from Numeri items: each getView call inflates a fresh list_row, copies the
 * item's title, subtitle, duration and date into its text views, and chooses a 50x50 icon from the
 * item's foto value.
 */
package it.dravoria.chimistachiamando.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.dravoria.chimistachiamando.R;

import java.util.List;

public class CustomAdapter_numeri extends ArrayAdapter<Numeri> {

    /**
     * Every element of the list must be a Numeri, because getItem hands it back as one when a row
     * is drawn.
     */
    public CustomAdapter_numeri(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so each row shown costs one new inflation.
        View view = vi.inflate(R.layout.list_row, null);

        TextView title_numeri = (TextView) view.findViewById(R.id.title_numeri);
        TextView subtitle_numeri = (TextView) view.findViewById(R.id.subtitle_numeri);
        TextView duration_numeri = (TextView) view.findViewById(R.id.duration_numeri);
        TextView data_numeri = (TextView) view.findViewById(R.id.data_numeri);
        ImageView foto_numeri = (ImageView) view.findViewById(R.id.list_numeri_image);


        // Any exception, such as a null foto value, is caught and logged, and the row is returned
        // with whatever was set before it.
        try {
            Numeri c = getItem(position);
            title_numeri.setText(c.getTitle_numeri());
            subtitle_numeri.setText(c.getSubtitle_numeri());
            duration_numeri.setText(c.getNumeri_durata_numeri());
            data_numeri.setText(c.getData_numeri());
            Log.e("myapp",c.getFoto_numeri().toString());
            String foto =c.getFoto_numeri();
            // Only the exact strings giallo, rosso and verde load an icon; any other value leaves
            // the image view as the layout set it.
            if(foto.equals("giallo"))
                {
                    Picasso.with(getContext()).load(R.drawable.giallo).resize(50,50).into(foto_numeri);
                }
            if(foto.equals("rosso"))
                {
                    Picasso.with(getContext()).load(R.drawable.rosso).resize(50,50).into(foto_numeri);
                }
            if(foto.equals("verde"))
                {
                    Picasso.with(getContext()).load(R.drawable.verde).resize(50,50).into(foto_numeri);
                }


        } catch (Exception e) {

            Log.e("myapp", e.getMessage());
        }
        return view;
    }

}
