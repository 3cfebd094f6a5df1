package androidx.databinding;

/**
 * The mapper DataBindingUtil creates at class load: it merges the app's mapper
 * (com.evrizo.mobile.android.DataBinderMapperImpl), which adds the library adapters' mapper
 * through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.evrizo.mobile.android.DataBinderMapperImpl());
    }
}
