/*
 * Builds a table of HSD stock history rows from the fragment arguments. onCreateView stores the
 * argument bundle and the "HSDStockData" list, inflates the stock history layout and then calls
 * buildStockTable, which needs both the bundle and rootView already set. buildStockTable writes
 * the reformatted date range into the header. It then either shows a no-data dialog whose OK
 * button finishes the host activity, or appends one four-column row per stock entry plus a units
 * footer. The MS and Power fragments follow the same path with their own list key and label.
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

public class HsdStockHistoryFragment extends Fragment {
    /**
     * Static fields are shared by every instance of this class; each onCreateView and
     * buildStockTable call overwrites them before they are read.
     */
    private static View rootView;

    Bundle bundle;

    private static String fromDate;
    private static String toDate;

    private static List<StockHistory.Stock> stockData;

    private TableLayout dataTable;

    private void buildStockTable() {
        fromDate = bundle.getString("fromDate");
        toDate = bundle.getString("toDate");

        // Argument dates arrive as eight digits, year then month then day, and are shown as
        // day/month/year with slashes. Only ParseException is caught: a string that cannot be
        // parsed leaves the header text unchanged, and the table is still built.
        SimpleDateFormat oldSDF = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat newSDF = null;
        try {
            Date convertFromDate = oldSDF.parse(fromDate);
            Date convertToDate = oldSDF.parse(toDate);

            newSDF = new SimpleDateFormat("dd/MM/yyyy");
            String displayFromDate = newSDF.format(convertFromDate);
            String displayToDate = newSDF.format(convertToDate);

            TextView textDesc = (TextView)rootView.findViewById(R.id.textDesc);
            textDesc.setText("HSD (From: " + displayFromDate + " To: " + displayToDate + ")");

        } catch (ParseException e) {
            e.printStackTrace();
        }

        dataTable = (TableLayout)rootView.findViewById(R.id.tblData);

        // An empty list adds no rows, not even the footer, and opens a dialog; the literal goes in
        // as the message and the NO_DATA string as the title.
        if (stockData.size() == 0) {
            showMessageDialog("No Data exists", getString(R.string.NO_DATA));
        } else {
            for (int i = 0; i < stockData.size(); i++) {
                StockHistory.Stock stock = stockData.get(i);
                TableRow tableRow = new TableRow(getActivity());
                tableRow.setLayoutParams(new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                // setPadding takes pixels, so each data row gets 10 px above and below regardless
                // of screen density.
                tableRow.setPadding(0, 10, 0, 10);

                // Rows alternate from index 0: rows 0, 2 and 4 get light gray, and rows 1 and 3
                // get white.
                if (i % 2 == 0) {
                    tableRow.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
                } else {
                    tableRow.setBackgroundColor(getResources().getColor(R.color.white));
                }

                // Columns in order: stock date centered, then stock, sale and ullage aligned to
                // the view's end.
                TextView tv1 = new TextView(getActivity());
                tv1.setText(stock.getStockDate());
                tv1.setTextColor(Color.BLACK);
                tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tv1.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                tableRow.addView(tv1);

                TextView tv2 = new TextView(getActivity());
                tv2.setText(String.valueOf(stock.getStock()));
                tv2.setTextColor(Color.BLACK);
                tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tv2.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
                tableRow.addView(tv2);

                TextView tv3 = new TextView(getActivity());
                tv3.setText(stock.getSale());
                tv3.setTextColor(Color.BLACK);
                tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tv3.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
                tableRow.addView(tv3);

                TextView tv4 = new TextView(getActivity());
                tv4.setText(String.valueOf(stock.getUllage()));
                tv4.setTextColor(Color.BLACK);
                tv4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tv4.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
                tableRow.addView(tv4);

                dataTable.addView(tableRow);

            }

            // The footer is added once after all data rows; unlike in the MS and Power tables, it
            // gets no padding.
            TableRow tableRow = new TableRow(getActivity());
            tableRow.setLayoutParams(new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

            TextView tv1 = new TextView(getActivity());
            tv1.setText("* All figures in Litres.");
            tv1.setTextColor(Color.BLACK);
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv1.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
            tableRow.addView(tv1);

            dataTable.addView(tableRow);

        }

    }

    private void showMessageDialog(String message, String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Because the dialog is not cancelable, OK is the only way out, and it
                        // closes the whole host activity, not just the dialog.
                        getActivity().finish();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(title);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

        alertDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        bundle = getArguments();
        stockData = bundle.getParcelableArrayList("HSDStockData");

        rootView = inflater.inflate(R.layout.fragment_stock_history_data, container, false);

        buildStockTable();

        return rootView;
    }

}
