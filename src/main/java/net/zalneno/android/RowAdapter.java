/*
 * Binds Row objects to one row layout, chosen once at construction, for every list screen that
 * uses it. getView takes a recycled view or inflates a new one, finds its child views once and
 * stores them in a ViewHolder as the view's tag. It then fills only the views that layout has. A
 * layout id with no matching branch gets its view back unfilled. For row_favorite, taps on the row
 * button are reported by position to an optional RowAdapterCallback.
 */
package net.zalneno.android;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class RowAdapter extends ArrayAdapter<Row> {

    final Context        context;
    private final int    rowLayoutResource;
    /**
     * Null until setCallback is called; until then, button taps on row_favorite rows are ignored.
     */
    private RowAdapterCallback callback;

    public RowAdapter(Context context, int rowLayoutResourceId) {
        // Resource 0 is passed because getView inflates rowLayoutResource itself.
        super(context, 0);
        this.context = context;
        this.rowLayoutResource = rowLayoutResourceId;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View workingView = getWorkingView(convertView);
        ViewHolder viewHolder = getViewHolder(workingView);
        Row row = this.getItem(position);
        
        // Each branch touches only views its layout defines; the other ViewHolder fields may be
        // null.
        if (rowLayoutResource == R.layout.row_main || rowLayoutResource == R.layout.row_satellite) {
        	viewHolder.titleView.setText(row.getTitle());
        	viewHolder.subtitleView.setText(row.getSubtitle());
        	viewHolder.tempoView.setImageResource(row.getIcon());
        } else if (rowLayoutResource == R.layout.row_favorite) {
    		viewHolder.titleView.setText(row.getTitle());
    		// A new listener is attached on every bind, so the captured position follows the row
    		// now shown in a recycled view.
    		viewHolder.buttonView.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View view) {
    		         if (callback != null) {
    		                callback.buttonPressed(position);
    		            }
    			}
    		});
    	} else if (rowLayoutResource == R.layout.row_news) {
    		viewHolder.titleView.setText(row.getTitle());
    		viewHolder.subtitleView.setText(row.getSubtitle());
    		viewHolder.fasciaView.setText(row.getFascia());
    		// Here icon is already a color value, applied directly as the background of the rlay
    		// layout.
    		viewHolder.layout.setBackgroundColor(row.getIcon());
    	} else if (rowLayoutResource == R.layout.row_weather_week) {
    		// Builds two lines in one TextView: fascia in white, then a newline and fasciaTipo in
    		// dark gray. For fascia A and fasciaTipo B the text is A, newline, B, and append keeps
    		// the spans of each part.
    		Spannable wordtoSpan = new SpannableString(row.getFascia());        
    		wordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
    		viewHolder.fasciaView.setText(wordtoSpan);
    		Spannable wordtoSpan1 = new SpannableString("\n" + row.getFasciaTipo());        
    		wordtoSpan1.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, wordtoSpan1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
    		viewHolder.fasciaView.append(wordtoSpan1);
    		viewHolder.tempoView.setImageResource(row.getIcon());
        	viewHolder.precView.setText(row.getPrec());
        	viewHolder.tempView.setText(row.getTemp());
        	viewHolder.ventoView.setText(row.getVento());
        	viewHolder.ventoIconView.setImageResource(row.getVentoIcon());
    	} else if (rowLayoutResource == R.layout.row_terremoto) {
    		viewHolder.titleView.setText(row.getTitle());
    		viewHolder.subtitleView.setText(row.getSubtitle());
    		viewHolder.fasciaView.setText(row.getFascia());
    		viewHolder.precView.setText(row.getPrec());
    		// Unlike row_news, icon is a color resource id here, resolved through the resources
    		// before being used as the prec text color.
    		viewHolder.precView.setTextColor(context.getResources().getColor(row.getIcon()));
        } else if (rowLayoutResource == R.layout.row_social) {
		viewHolder.titleView.setText(row.getTitle());
		viewHolder.tempoView.setImageResource(row.getIcon());
    	}

        return workingView;
    }

    public interface RowAdapterCallback{
    	void buttonPressed(int position);
    }
    
    public void setCallback(RowAdapterCallback c){
    	this.callback = c;
    }
    
    /**
     * Inflates the configured layout only when the list offers no view to reuse.
     */
    private View getWorkingView(View convertView) {
        View workingView = null;

        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            workingView = inflater.inflate(rowLayoutResource, null);
        } else {
            workingView = convertView;
        }

        return workingView;
    }

    /**
     * Holds the row's child views so they are looked up only once.
     */
    private static class ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView fasciaView;
        public TextView precView;
        public TextView tempView;
        public TextView ventoView;
        public ImageView tempoView;
        public ImageView ventoIconView;
        public RelativeLayout layout;
        public Button buttonView;
    }

    /**
     * Looks up every known id whatever the layout, so ids the layout lacks yield null fields. The
     * holder is created once per inflated view and read back from the tag on reuse.
     */
    private ViewHolder getViewHolder(View workingView) {
        Object viewHolderObject = workingView.getTag();
        ViewHolder viewHolder = null;
        if (null == viewHolderObject || !(viewHolderObject instanceof ViewHolder)) {
            viewHolder = new ViewHolder();

                viewHolder.titleView = (TextView) workingView.findViewById(R.id.title);
            	viewHolder.layout = (RelativeLayout) workingView.findViewById(R.id.rlay);
                viewHolder.subtitleView = (TextView) workingView.findViewById(R.id.subtitle);
                viewHolder.fasciaView = (TextView) workingView.findViewById(R.id.fascia);
                viewHolder.tempoView = (ImageView) workingView.findViewById(R.id.icon);
            	viewHolder.precView = (TextView) workingView.findViewById(R.id.prec);
            	viewHolder.tempView = (TextView) workingView.findViewById(R.id.temp);
            	viewHolder.ventoView = (TextView) workingView.findViewById(R.id.vento);
                viewHolder.ventoIconView = (ImageView) workingView.findViewById(R.id.ventoicon);
                viewHolder.buttonView = (Button) workingView.findViewById(R.id.button);

            workingView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) viewHolderObject;
        }
        return viewHolder;
    }

}
