/*
 * Holds four stock histories (ms, hsd, power and turbo), each a list of Stock records, and carries
 * them between Android components as a Parcel. writeToParcel writes the four lists in that order,
 * and the Parcel constructor reads them back in the same order. Stock does the same for its five
 * string fields. Each list goes through writeList, so every element is tagged with its class and
 * rebuilt through Stock.CREATOR.
 */
package com.quateto.salesapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StockHistory implements Parcelable {
    private List<Stock> msStockHistory;
    private List<Stock> hsdStockHistory;
    private List<Stock> powerStockHistory;
    private List<Stock> turboStockHistory;

    /**
     * Leaves all four lists null until their setters run.
     */
    public StockHistory() {

    }

    /**
     * Public, unlike the Parcel constructor on Stock, so it can be called directly. It must
     * receive a Parcel positioned where writeToParcel started writing; otherwise each list is read
     * from the wrong offset.
     */
    public StockHistory(Parcel in) {
        // All four reads use the same class loader because every list holds Stock. The read order
        // ms, hsd, power, turbo must match the write order below.
        msStockHistory = in.readArrayList(Stock.class.getClassLoader());
        hsdStockHistory = in.readArrayList(Stock.class.getClassLoader());
        powerStockHistory = in.readArrayList(Stock.class.getClassLoader());
        turboStockHistory = in.readArrayList(Stock.class.getClassLoader());
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns an empty array of
     * the requested size.
     */
    public static final Creator<StockHistory> CREATOR = new Creator<StockHistory>() {
        @Override
        public StockHistory createFromParcel(Parcel in) {
            return new StockHistory(in);
        }

        @Override
        public StockHistory[] newArray(int size) {
            return new StockHistory[size];
        }
    };

    public List<Stock> getHsdStockHistory() {
        return hsdStockHistory;
    }

    public List<Stock> getMsStockHistory() {
        return msStockHistory;
    }

    public List<Stock> getPowerStockHistory() {
        return powerStockHistory;
    }

    public List<Stock> getTurboStockHistory() {
        return turboStockHistory;
    }

    public void setHsdStockHistory(List<Stock> hsdStockHistory) {
        this.hsdStockHistory = hsdStockHistory;
    }

    public void setMsStockHistory(List<Stock> msStockHistory) {
        this.msStockHistory = msStockHistory;
    }

    public void setPowerStockHistory(List<Stock> powerStockHistory) {
        this.powerStockHistory = powerStockHistory;
    }

    public void setTurboStockHistory(List<Stock> turboStockHistory) {
        this.turboStockHistory = turboStockHistory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Written in the order the constructor reads them. Swapping two calls here would make, for
        // example, the hsd list read back as the ms list.
        parcel.writeList(msStockHistory);
        parcel.writeList(hsdStockHistory);
        parcel.writeList(powerStockHistory);
        parcel.writeList(turboStockHistory);
    }

    /**
     * Static nested, so Stock.CREATOR is reachable without an outer instance. It also has a public
     * no-arg constructor for building entries in code.
     */
    public static class Stock implements Parcelable {
        private String sale;
        private String stock;
        /**
         * stockDate is declared third but travels last in the parcel. The order that writeToParcel
         * and the constructor share is sale, stock, tankcapacity, ullage, stockDate.
         */
        private String stockDate;
        private String tankcapacity;
        private String ullage;

        public Stock() {

        }

        /**
         * Reads the five strings in the order writeToParcel writes them. Because all five are
         * strings, a swapped order would not fail; it would only mislabel values, for example
         * putting the ullage value into tankcapacity.
         */
        protected Stock(Parcel in) {
            sale = in.readString();
            stock = in.readString();
            tankcapacity = in.readString();
            ullage = in.readString();
            stockDate = in.readString();
        }

        public String getSale() {
            return sale;
        }

        public String getStock() {
            return stock;
        }

        public String getStockDate() {
            return stockDate;
        }

        public String getTankcapacity() {
            return tankcapacity;
        }

        public String getUllage() {
            return ullage;
        }

        public void setSale(String sale) {
            this.sale = sale;
        }

        public void setStock(String stock) {
            this.stock = stock;
        }

        public void setStockDate(String stockDate) {
            this.stockDate = stockDate;
        }

        public void setTankcapacity(String tankcapacity) {
            this.tankcapacity = tankcapacity;
        }

        public void setUllage(String ullage) {
            this.ullage = ullage;
        }

        public static final Creator<Stock> CREATOR = new Creator<Stock>() {
            @Override
            public Stock createFromParcel(Parcel in) {
                return new Stock(in);
            }

            @Override
            public Stock[] newArray(int size) {
                return new Stock[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Keep in step with the Parcel constructor: sale, stock, tankcapacity, ullage, then
            // stockDate.
            parcel.writeString(sale);
            parcel.writeString(stock);
            parcel.writeString(tankcapacity);
            parcel.writeString(ullage);
            parcel.writeString(stockDate);
        }
    }
}
