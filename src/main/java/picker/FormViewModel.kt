package picker

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenneto.tbl.banking.servicerequest.BranchModel

/** The branches a form's branch picker offers. */
class FormViewModel : ViewModel() {

    private val branches = MutableLiveData<List<BranchModel>?>()

    fun setBranches(list: ArrayList<BranchModel>) {
        branches.value = ArrayList(list)
    }

    fun getBranches(): LiveData<List<BranchModel>?> = branches
}
