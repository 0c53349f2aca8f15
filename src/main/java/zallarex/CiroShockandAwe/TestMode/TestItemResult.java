package zallarex.CiroShockandAwe.TestMode;

/**
 * Plain mutable holder for one test item's flags and values.
 */
public class TestItemResult {
    public boolean isneedtest;//是否测试该项
    public boolean userresult;//用户是否看到了该项
    public int currentresult;//反应值
    public int electriccurrent;//电流
    public String errormessage;//错误信息
}
