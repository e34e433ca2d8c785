package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name; the Android build generates it. Written here by hand as
 * that build would: it hands on to the app's own mapper (and, through it, to the library's).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.zenneto.tbl.DataBinderMapperImpl());
    }
}
