package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name, as the data binding compiler generates it:
 * it hands every layout on to the app's own br.com.gardatix.tms.DataBinderMapperImpl.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new br.com.gardatix.tms.DataBinderMapperImpl());
  }
}
