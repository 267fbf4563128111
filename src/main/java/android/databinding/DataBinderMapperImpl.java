package android.databinding;

/** Normally generated: DataBindingUtil instantiates this class, which adds the app's mapper. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.youban.xblmagic.DataBinderMapperImpl());
    }
}
