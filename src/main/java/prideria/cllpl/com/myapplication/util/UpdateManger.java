package prideria.cllpl.com.myapplication.util;

/**
 * 版本更新（新任务页只声明了这个类型的字段）
 */
public class UpdateManger {
}
