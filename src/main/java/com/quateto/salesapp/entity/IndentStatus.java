/*
 * Holds an indent status snapshot made of four lists: eligible product strings, plus pending,
 * executed and cancelled indent records. It moves between Android components by being flattened
 * into a Parcel. writeToParcel writes the lists and the Parcel constructor reads them back at the
 * same positions. Each nested record type follows the same pattern for its own fields, so a field
 * added to any type must be written and read at the same place. The record lists go through
 * writeList, which tags each element with its class, so reading them back relies on each nested
 * CREATOR.
 */
package com.quateto.salesapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Getters and setters hand out and store the list references themselves, so a caller that changes
 * a returned list changes this object as well.
 */
public class IndentStatus implements Parcelable {
    /**
     * These are plain strings, so they go through writeStringList instead of writeList and need no
     * class loader when read back.
     */
    private List<String> eligibleProducts;
    private List<PendingIndent> pendingIndents;
    private List<ExecutedIndent> executedIndents;
    private List<CancelledIndent> cancelledIndents;

    /**
     * Leaves every list null. A getter called before its setter therefore returns null.
     */
    public IndentStatus() {}

    /**
     * Reads the string list first, then pending, executed and cancelled, matching writeToParcel.
     * Each readArrayList gets the class loader of its element type so the Parcelable elements can
     * be rebuilt through their CREATOR. A list written as null comes back as null.
     */
    protected IndentStatus(Parcel in) {
        eligibleProducts = in.createStringArrayList();
        pendingIndents = in.readArrayList(PendingIndent.class.getClassLoader());
        executedIndents = in.readArrayList(ExecutedIndent.class.getClassLoader());
        cancelledIndents = in.readArrayList(CancelledIndent.class.getClassLoader());
    }

    /**
     * The Parcelable machinery finds this public static field by name. createFromParcel delegates
     * to the Parcel constructor, and newArray only sizes an empty array.
     */
    public static final Creator<IndentStatus> CREATOR = new Creator<IndentStatus>() {
        @Override
        public IndentStatus createFromParcel(Parcel in) {
            return new IndentStatus(in);
        }

        @Override
        public IndentStatus[] newArray(int size) {
            return new IndentStatus[size];
        }
    };

    public List<CancelledIndent> getCancelledIndents() {
        return cancelledIndents;
    }

    public List<String> getEligibleProducts() {
        return eligibleProducts;
    }

    public List<ExecutedIndent> getExecutedIndents() {
        return executedIndents;
    }

    public List<PendingIndent> getPendingIndents() {
        return pendingIndents;
    }

    /**
     * Stores the list that getCancelledIndents returns, even though the method and parameter names
     * are singular.
     */
    public void setCancelledIndent(List<CancelledIndent> cancelledIndent) {
        this.cancelledIndents = cancelledIndent;
    }

    public void setEligibleProducts(List<String> eligibleProducts) {
        this.eligibleProducts = eligibleProducts;
    }

    public void setExecutedIndents(List<ExecutedIndent> executedIndents) {
        this.executedIndents = executedIndents;
    }

    public void setPendingIndents(List<PendingIndent> pendingIndents) {
        this.pendingIndents = pendingIndents;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Lists go out in the fixed order eligible products, pending, executed, cancelled, so
        // reordering these calls changes the parcel layout. writeList accepts a null list.
        parcel.writeStringList(eligibleProducts);
        parcel.writeList(pendingIndents);
        parcel.writeList(executedIndents);
        parcel.writeList(cancelledIndents);
    }

    /**
     * Static nested, so the parcel can find its static CREATOR. Its only constructor takes a
     * Parcel, so instances come only from parcel data.
     */
    public static class CancelledIndent implements Parcelable {
        /**
         * indentDate is declared first, but the parcel order is indentNo, indentDate, location,
         * remarks, productQty. Only the parcel order has to stay in step.
         */
        private String indentDate;
        private String indentNo;
        private String location;
        private String remarks;
        private List<String> productQty;

        /**
         * Reads in exactly the order writeToParcel writes. The parcel stores no field names, so
         * swapping two readString calls would not fail; it would put, say, the location value into
         * remarks.
         */
        protected CancelledIndent(Parcel in) {
            indentNo = in.readString();
            indentDate = in.readString();
            location = in.readString();
            remarks = in.readString();
            // createStringArrayList returns null when the writer stored a null list, so productQty
            // can be null after unparceling.
            productQty = in.createStringArrayList();
        }

        public String getIndentDate() {
            return indentDate;
        }

        public String getIndentNo() {
            return indentNo;
        }

        public String getLocation() {
            return location;
        }

        public List<String> getProductQty() {
            return productQty;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setIndentDate(String indentDate) {
            this.indentDate = indentDate;
        }

        public void setIndentNo(String indentNo) {
            this.indentNo = indentNo;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setProductQty(List<String> productQty) {
            this.productQty = productQty;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        /**
         * Every element of the cancelled list in the outer parcel is rebuilt through this CREATOR.
         */
        public static final Creator<CancelledIndent> CREATOR = new Creator<CancelledIndent>() {
            @Override
            public CancelledIndent createFromParcel(Parcel in) {
                return new CancelledIndent(in);
            }

            @Override
            public CancelledIndent[] newArray(int size) {
                return new CancelledIndent[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Writes the same five slots the constructor reads: four strings, then the string
            // list.
            parcel.writeString(indentNo);
            parcel.writeString(indentDate);
            parcel.writeString(location);
            parcel.writeString(remarks);
            parcel.writeStringList(productQty);
        }
    }

    /**
     * Static nested, like CancelledIndent. It is built only from a Parcel, because that is its
     * only constructor.
     */
    public static class ExecutedIndent implements Parcelable {
        /**
         * The parcel order here is indentNo, truckRegNo, location, prodReqdDate, productQty, which
         * matches the declaration order.
         */
        private String indentNo;
        private String truckRegNo;
        private String location;
        private String prodReqdDate;
        private List<String> productQty;

        /**
         * Mirrors writeToParcel slot for slot. Changing the order on only one side shifts every
         * later string into the wrong field.
         */
        protected ExecutedIndent(Parcel in) {
            indentNo = in.readString();
            truckRegNo = in.readString();
            location = in.readString();
            prodReqdDate = in.readString();
            productQty = in.createStringArrayList();
        }

        public String getIndentNo() {
            return indentNo;
        }

        public String getLocation() {
            return location;
        }

        public String getProdReqdDate() {
            return prodReqdDate;
        }

        public List<String> getProductQty() {
            return productQty;
        }

        public String getTruckRegNo() {
            return truckRegNo;
        }

        public void setIndentNo(String indentNo) {
            this.indentNo = indentNo;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setProdReqdDate(String prodReqdDate) {
            this.prodReqdDate = prodReqdDate;
        }

        public void setProductQty(List<String> productQty) {
            this.productQty = productQty;
        }

        public void setTruckRegNo(String truckRegNo) {
            this.truckRegNo = truckRegNo;
        }

        public static final Creator<ExecutedIndent> CREATOR = new Creator<ExecutedIndent>() {
            @Override
            public ExecutedIndent createFromParcel(Parcel in) {
                return new ExecutedIndent(in);
            }

            @Override
            public ExecutedIndent[] newArray(int size) {
                return new ExecutedIndent[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Keep in step with the constructor above. The fifth slot is always the product list.
            parcel.writeString(indentNo);
            parcel.writeString(truckRegNo);
            parcel.writeString(location);
            parcel.writeString(prodReqdDate);
            parcel.writeStringList(productQty);
        }
    }

    /**
     * Static nested, like CancelledIndent. It is constructed only from a Parcel.
     */
    public static class PendingIndent implements Parcelable {
        /**
         * The parcel order is indentNo, prodReqdDate, location, indentDate, productQty. This
         * differs from CancelledIndent, which puts indentDate second, so code from one record type
         * can't be copied to another unchanged.
         */
        private String indentNo;
        private String prodReqdDate;
        private String location;
        private String indentDate;
        private List<String> productQty;

        /**
         * Reads the four strings and the list in the order writeToParcel writes them. A null
         * product list comes back as null.
         */
        protected PendingIndent(Parcel in) {
            indentNo = in.readString();
            prodReqdDate = in.readString();
            location = in.readString();
            indentDate = in.readString();
            productQty = in.createStringArrayList();
        }

        public String getIndentDate() {
            return indentDate;
        }

        public String getIndentNo() {
            return indentNo;
        }

        public String getLocation() {
            return location;
        }

        public String getProdReqdDate() {
            return prodReqdDate;
        }

        public List<String> getProductQty() {
            return productQty;
        }

        public void setIndentDate(String indentDate) {
            this.indentDate = indentDate;
        }

        public void setIndentNo(String indentNo) {
            this.indentNo = indentNo;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setProdReqdDate(String prodReqdDate) {
            this.prodReqdDate = prodReqdDate;
        }

        public void setProductQty(List<String> productQty) {
            this.productQty = productQty;
        }

        public static final Creator<PendingIndent> CREATOR = new Creator<PendingIndent>() {
            @Override
            public PendingIndent createFromParcel(Parcel in) {
                return new PendingIndent(in);
            }

            @Override
            public PendingIndent[] newArray(int size) {
                return new PendingIndent[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Same layout as the constructor reads: four strings, then the string list.
            parcel.writeString(indentNo);
            parcel.writeString(prodReqdDate);
            parcel.writeString(location);
            parcel.writeString(indentDate);
            parcel.writeStringList(productQty);
        }
    }
}
