/*
 * Shows a table of stock history records passed in through the fragment arguments, under a heading
 * that shows the date range. onCreateView reads the parcelable list stored under "TurboStockData",
 * inflates the layout, then calls buildTable. buildTable reads "fromDate" and "toDate" as yyyyMMdd
 * strings, rewrites them as dd/MM/yyyy for the heading, and adds one four-column row per record
 * followed by a footer note. An empty list adds no rows and instead shows a dialog that can only
 * be closed by finishing the host activity. rootView, stockList and the date strings are static,
 * so every instance shares them and the most recently created fragment's values are the ones in
 * use.
 */
package com.quateto.salesapp.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.quateto.salesapp.R;
import com.quateto.salesapp.entity.StockHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StockHistoryFragment extends Fragment {
    /**
     * Static, so it holds the view of whichever instance ran onCreateView last; buildTable looks
     * up every view through it.
     */
    private static View rootView;
    private TableLayout tableLayout;
    private static List<StockHistory.Stock> stockList;
    private static String startDate, endDate;
    Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with arguments, because buildTable also reads the two date
        // keys from this same bundle.
        bundle = getArguments();
        stockList = bundle.getParcelableArrayList("TurboStockData");
        // The view is inflated before buildTable runs, because buildTable finds the heading and
        // table views inside rootView.
        rootView = inflater.inflate(R.layout.fragment_stock_history_data, container, false);
        buildTable();
        return rootView;
    }

    private void buildTable() {
        startDate = bundle.getString("fromDate");
        endDate = bundle.getString("toDate");
        // The incoming dates must be eight digits in year, month, day order; they are parsed here
        // and then shown day first with slashes.
        SimpleDateFormat parserSDF=new SimpleDateFormat("yyyyMMdd");
        try {
            Date startdate = parserSDF.parse(startDate);
            Date enddate = parserSDF.parse(endDate);
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            // These locals shadow the static fields, so startDate and endDate keep the raw
            // yyyyMMdd text while the heading gets the reformatted text.
            String startDate = format.format(startdate);
            String endDate = format.format(enddate);
            ((TextView) rootView.findViewById(R.id.textDesc)).setText("Turbo (From: " + startDate + " To: " + endDate + ")");
        } catch (ParseException e) {
            // If either date fails to parse, the heading keeps its layout text and the table is
            // still built.
            e.printStackTrace();
        }
        tableLayout = (TableLayout) rootView.findViewById(R.id.tblData);
        TableRow tableRow;
        TextView textView;
        // An empty list shows the dialog and adds no rows or footer.
        if (stockList.size() == 0) {
            showErrorDialog("No Data exists",getString(R.string.NO_DATA));
        } else {
            for (int i = 0; i < stockList.size(); i++) {
                StockHistory.Stock stock = stockList.get(i);
                tableRow = new TableRow(getActivity());
                tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                tableRow.setPadding(0, 10, 0, 10);
                // Rows alternate shading by index: rows 0, 2 and 4 are light gray, and rows 1, 3
                // and 5 are white.
                tableRow.setBackgroundColor((i % 2 == 0) ? getResources().getColor(R.color.colorLightGray) : getResources().getColor(R.color.white));

                // The cells are added in a fixed column order: date, stock, sale, ullage. The date
                // is centred and the three figures are aligned to the end.
                textView = new TextView(getActivity());
                textView.setText(stock.getStockDate());
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tableRow.addView(textView);

                textView = new TextView(getActivity());
                textView.setText(String.valueOf(stock.getStock()));
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                tableRow.addView(textView);

                textView = new TextView(getActivity());
                textView.setText(stock.getSale());
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                tableRow.addView(textView);

                textView = new TextView(getActivity());
                textView.setText(String.valueOf(stock.getUllage()));
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                tableRow.addView(textView);
                tableLayout.addView(tableRow);
            }
            // The footer is a single-cell row with no background colour, added only after the data
            // rows.
            tableRow = new TableRow(getActivity());
            tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            tableRow.setPadding(0, 10, 0, 10);

            textView = new TextView(getActivity());
            textView.setText("* All figures in Litres.");
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            tableRow.addView(textView);
            tableLayout.addView(tableRow);
        }
    }

    /**
     * msg becomes the body and title the dialog title. The dialog cannot be cancelled, so OK, which
     * finishes the activity, is the only way out.
     */
    private void showErrorDialog(String msg, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Finishing the activity closes the whole screen that hosts this
                                // fragment, not just the dialog.
                                getActivity().finish();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }
}
