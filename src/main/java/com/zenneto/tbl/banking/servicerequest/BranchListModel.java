package com.zenneto.tbl.banking.servicerequest;

import java.util.ArrayList;
import java.util.List;

/** The bank's branch list (ApiService.getAllBranches): each branch, its type and what it offers. */
public class BranchListModel {

    private List<Branch> branch = new ArrayList<>();

    public List<Branch> getBranch() {
        return branch;
    }

    /** One branch as the server sends it; branchType "C" or "I", the flags "1" or "0". */
    public static class Branch {
        public String branchName;
        public String branchCode;
        public String branchType;
        public String isSchemeAllowed;
        public String senaCardBranch;
    }
}
