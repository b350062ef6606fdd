package androidx.databinding

/**
 * Stands in for the mapper the data-binding compiler normally generates: DataBindingUtil
 * instantiates androidx.databinding.DataBinderMapperImpl by name.
 */
class DataBinderMapperImpl : MergedDataBinderMapper() {
    init {
        addMapper(com.wa.utility.databinding.AppDataBinderMapper())
    }
}
