/*
 * Shows one card per indent of an IndentStatus, with the list chosen by the mode given to the
 * constructor. getCount, getItem and getView branch on the same mode, so one adapter only ever
 * shows one of the three lists and inflates one card layout. Each card gets a row of product label
 * and quantity cells, one pair per eligible product of the status. Label cells are built once per
 * inflated card, and only the quantities and text fields are rebound when a card is recycled.
 */
package com.quateto.salesapp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quateto.salesapp.R;
import com.quateto.salesapp.entity.IndentStatus;

import java.util.List;

/**
 * Adapter to display the eligible indent status of a Customer, based on the following
 * mode values :
 * mode == 1 ==> Pending Indents
 * mode == 2 ==> Executed Indents
 * default ==> Cancelled Indents
 */
public class IndentStatusAdapter extends BaseAdapter {
	
	Context context;
	private IndentStatus indentStatus;
	/**
	 * The default of 1 is always replaced by the constructor argument; any value other than 1 or 2
	 * selects cancelled indents.
	 */
	private int mode = 1;
    private LayoutInflater inflater;
	
	public IndentStatusAdapter(Context ctxt, IndentStatus indentDetails, int indentMode) {
		context = ctxt;
		indentStatus = indentDetails;
		mode = indentMode;
        inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A missing list counts as zero rows instead of failing, so an adapter can be built for a
		// status that has no indents of that kind.
		int len = 0;
		if (mode == 1) {
			if (indentStatus.getPendingIndents() == null)
				return 0;
			else
				len = indentStatus.getPendingIndents().size();
		} else if (mode == 2) {
			if (indentStatus.getExecutedIndents() == null)
				return 0;
			else
				len = indentStatus.getExecutedIndents().size();
		} else {
			if (indentStatus.getCancelledIndents() == null)
				return 0;
			else
				len = indentStatus.getCancelledIndents().size();
		}
		
		return len;
	}

    @Override
    public Object getItem(int position) {
		// A raw List is used because the three lists hold different element types; the caller must
		// cast the returned Object to the type of the current mode.
		List items;
		if (mode == 1)
			items = indentStatus.getPendingIndents();
		else if (mode == 2)
			items = indentStatus.getExecutedIndents();
		else
			items = indentStatus.getCancelledIndents();
        return items.get(position);
    }

    @Override
	public long getItemId(int position) {
        return position;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The eligible product names label every card's cells, in the same order as each indent's
		// quantity list.
		List<String> products = indentStatus.getEligibleProducts();
		
		if (mode == 1) {
			// The product row is built and added only when a new view is inflated. A recycled view
			// keeps the row it was first built with, and its quantities are set again below.
			final TableRow row = new TableRow(context);
			row.setLayoutParams(new TableRow.LayoutParams(
			                        TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));		
			List<IndentStatus.PendingIndent> items = indentStatus.getPendingIndents();
			PendingIndentHolder holder;
			
			if (convertView == null) {
				// Each mode inflates its own layout with its own table id, and the mode never
				// changes after construction, so one adapter never mixes holder types.
				convertView = inflater.inflate(R.layout.cardview_pendingindent_list, null);
				
				final TableLayout table = (TableLayout) convertView.findViewById(R.id.tblPendingProductDetails);
				
				holder = new PendingIndentHolder();
				holder.locationView = (TextView) convertView.findViewById(R.id.edtLocn);
				holder.indentDateView  = (TextView) convertView.findViewById(R.id.edtIndentDate);
				holder.reqdDateView = (TextView) convertView.findViewById(R.id.edtReqdDate);
				holder.indentNoView  = (TextView) convertView.findViewById(R.id.edtIndentNo);
				
                // Adds one label and one quantity cell per eligible product, in pairs, so products
                // P1 and P2 give a row that reads "P1 : q1 P2 : q2". The 10 pixel right padding on
                // each quantity keeps it apart from the next label.
                for (int ii =0 ; ii < holder.pendingProductLabels.length ; ii++) {
                    holder.pendingProductLabels[ii] = new TextView(context);
                    holder.pendingProductLabels[ii].setText(products.get(ii).concat(" : "));
                    holder.pendingProductLabels[ii].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    holder.pendingProductLabels[ii].setTypeface(Typeface.create("serif", Typeface.BOLD));
                    holder.pendingProductLabels[ii].setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                    row.addView(holder.pendingProductLabels[ii]);

                    holder.pendingProductQtys[ii] = new TextView(context);
                    holder.pendingProductQtys[ii].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    holder.pendingProductQtys[ii].setPadding(0,0,10,0);
                    holder.pendingProductQtys[ii].setTextColor(context.getResources().getColor(R.color.black));
                    row.addView(holder.pendingProductQtys[ii]);
                }
                // The row is attached once, and only to the table of the newly inflated card.
                table.addView(row);

				convertView.setTag(holder);
			} else
				holder = (PendingIndentHolder)convertView.getTag();
			// Quantities are matched to labels by index, so each indent's quantity list needs at
			// least as many entries as there are eligible products.
			for (int ii = 0 ; ii < holder.pendingProductQtys.length ; ii++)
				holder.pendingProductQtys[ii].setText(items.get(position).getProductQty().get(ii));
			
			holder.indentDateView.setText(items.get(position).getIndentDate());
			holder.indentNoView.setText(items.get(position).getIndentNo());
			holder.locationView.setText(items.get(position).getLocation());
			holder.reqdDateView.setText(items.get(position).getProdReqdDate());
			
		} else if (mode  == 2)  {
			// Uses the same pattern as pending indents with the executed-card layout; these cards
			// show the truck registration number instead of an indent date.
			final TableRow row = new TableRow(context);
			row.setLayoutParams(new TableRow.LayoutParams(
			                        TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
						
			List<IndentStatus.ExecutedIndent> items = indentStatus.getExecutedIndents();
			ExecutedIndentHolder holder;
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cardview_executedindent_list, null);
				
				final TableLayout table = (TableLayout) convertView.findViewById(R.id.tblExecutedProductDetails);
				
				holder = new ExecutedIndentHolder();
				holder.locationView = (TextView) convertView.findViewById(R.id.edtLocn);
				holder.reqdDateView = (TextView) convertView.findViewById(R.id.edtReqdDate);
				holder.indentNoView  = (TextView) convertView.findViewById(R.id.edtIndentNo);
				holder.truckNoView = (TextView) convertView.findViewById(R.id.edtTruckNo);
				
                for (int ii =0 ; ii < holder.executedProductLabels.length ; ii++) {
                    holder.executedProductLabels[ii] = new TextView(context);
                    holder.executedProductLabels[ii].setText(products.get(ii).concat(" : "));
                    holder.executedProductLabels[ii].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    holder.executedProductLabels[ii].setTypeface(Typeface.create("serif", Typeface.BOLD));
                    holder.executedProductLabels[ii].setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                    row.addView(holder.executedProductLabels[ii]);

                    holder.executedProductQtys[ii] = new TextView(context);
                    holder.executedProductQtys[ii].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    holder.executedProductQtys[ii].setPadding(0,0,10,0);
                    holder.executedProductQtys[ii].setTextColor(context.getResources().getColor(R.color.black));
                    row.addView(holder.executedProductQtys[ii]);
                }    
                table.addView(row);

				convertView.setTag(holder);
			} else {
				holder = (ExecutedIndentHolder)convertView.getTag();
			}
			// Quantity binding follows the same index rule as for pending indents.
			for (int ii = 0 ; ii < holder.executedProductQtys.length ; ii++)
				holder.executedProductQtys[ii].setText(items.get(position).getProductQty().get(ii));
			
			holder.reqdDateView.setText(items.get(position).getProdReqdDate());
			holder.indentNoView.setText(items.get(position).getIndentNo());
			holder.truckNoView.setText(items.get(position).getTruckRegNo());
			holder.locationView.setText(items.get(position).getLocation());
			
		} else {
			// Any mode other than 1 or 2 lands here and shows cancelled indents, with remarks in
			// place of the required date.
			final TableRow row = new TableRow(context);
			row.setLayoutParams(new TableRow.LayoutParams(
			                        TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));		
			List<IndentStatus.CancelledIndent> items = indentStatus.getCancelledIndents();
			CancelledIndentHolder holder;
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cardview_cancelledindent_list, null);
				
				final TableLayout table = (TableLayout) convertView.findViewById(R.id.tblCancelledProductDetails);
				
				holder = new CancelledIndentHolder();
				holder.locationView = (TextView) convertView.findViewById(R.id.edtLocn);
				holder.indentDateView  = (TextView) convertView.findViewById(R.id.edtIndentDate);
				holder.indentNoView  = (TextView) convertView.findViewById(R.id.edtIndentNo);
				holder.remarksView = (TextView) convertView.findViewById(R.id.edtRemarks);
				
                for (int ii =0 ; ii < holder.cancelledProductLabels.length ; ii++) {
                    holder.cancelledProductLabels[ii] = new TextView(context);
                    holder.cancelledProductLabels[ii].setText(products.get(ii).concat(" : "));
                    holder.cancelledProductLabels[ii].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    holder.cancelledProductLabels[ii].setTypeface(Typeface.create("serif", Typeface.BOLD));
                   	holder.cancelledProductLabels[ii].setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                    row.addView(holder.cancelledProductLabels[ii]);

                    holder.cancelledProductQtys[ii] = new TextView(context);
                    holder.cancelledProductQtys[ii].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    holder.cancelledProductQtys[ii].setPadding(0,0,10,0);
                    holder.cancelledProductQtys[ii].setTextColor(context.getResources().getColor(R.color.black));
                    row.addView(holder.cancelledProductQtys[ii]);
                }
                table.addView(row);

				convertView.setTag(holder);
			} else {
				holder = (CancelledIndentHolder)convertView.getTag();
			}
			// Uses the same index rule: each cancelled indent's quantity list must cover every
			// eligible product.
			for (int ii = 0 ; ii < holder.cancelledProductQtys.length ; ii++)
				holder.cancelledProductQtys[ii].setText(items.get(position).getProductQty().get(ii));
			holder.locationView.setText(items.get(position).getLocation());
			holder.remarksView.setText(items.get(position).getRemarks());
			holder.indentDateView.setText(items.get(position).getIndentDate());
			holder.indentNoView.setText(items.get(position).getIndentNo());
		}
        return convertView;
	}

	/**
	 * The array sizes are read from indentStatus when a holder is created, so the
	 * constructor must have set it first.
	 */
	private class PendingIndentHolder {
		TextView locationView;
		TextView indentDateView;
		TextView reqdDateView;
		TextView indentNoView;
		/**
		 * Both arrays have one slot per eligible product and are filled only by getView when a
		 * card is inflated.
		 */
		TextView[] pendingProductLabels = new TextView[indentStatus.getEligibleProducts().size()];
		TextView[] pendingProductQtys = new TextView[indentStatus.getEligibleProducts().size()];
	}
	
	/**
	 * Holder for executed-indent cards; its arrays follow the same sizing rule as
	 * PendingIndentHolder.
	 */
	private class ExecutedIndentHolder {
		TextView locationView;
		TextView reqdDateView;
		TextView truckNoView;
		TextView indentNoView;
		TextView[] executedProductLabels = new TextView[indentStatus.getEligibleProducts().size()];
		TextView[] executedProductQtys = new TextView[indentStatus.getEligibleProducts().size()];
	}
	
	/**
	 * Holder for cancelled-indent cards, with arrays sized the same way from the eligible product
	 * count.
	 */
	private class CancelledIndentHolder {
		TextView locationView;
		TextView indentNoView;
		TextView indentDateView;
		TextView remarksView;		
		TextView[] cancelledProductLabels = new TextView[indentStatus.getEligibleProducts().size()];
		TextView[] cancelledProductQtys = new TextView[indentStatus.getEligibleProducts().size()];		
	}
}
