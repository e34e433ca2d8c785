package com.zenneto.tbl.banking.servicerequest;

/** A branch that a form offers (card delivery, DPS branch). */
public class BranchModel {

    private final String branchName;
    private final String branchCode;

    public BranchModel(String branchName, String branchCode) {
        this.branchName = branchName;
        this.branchCode = branchCode;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getBranchCode() {
        return branchCode;
    }
}
