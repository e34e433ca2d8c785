package base;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/** The bottom sheet that the app's sheets (app.estatement.StatementDownloadBottomSheet) are built on. */
public class OperatorSheet extends BottomSheetDialogFragment {
}
