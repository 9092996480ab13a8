/*
 * Holds the static request URLs and parameter values shared across the SDK. The fields built from
 * the private H5 base path are concatenated once, when the class initialises. Most fields are not
 * final, so any code can reassign them at runtime.
 */
package rendavik.cs.com.rendavik.common;

/**
 * 这里系统中使用到的常数
 */
public class Constants {

	// 服务器请求地址
	public static final String REQUEST_GIT_CODE = "https://wvw.gamesdk.example/api/sdk.php?";
	public static final String GET_GIT_CODE = "https://wvw.gamesdk.example/getcard_content_data.php?";
	public static final String QQ_GROUP = "https://wvw.gamesdk.example/api/qq_group.php";

	/**
	 * The derived URLs below copy this base when the class initialises. After that they are plain
	 * strings and do not follow any later change to it.
	 */
	private static String H5SDKURL = "https://wvw.gamesdk-h5.example/h5/";

	public static boolean ISH5PAGESDK = true;

	// 页游退出游戏接口
	public static String URL_PAGE_EXIT_GAME = "https://wvw.gamesdk.example/api/data_json.php?";

	// H5页面参数
	public static String CHANNID = "";

	// H5返回应用路径
	public static String SERVICE_URL = "";

	public static int LOGIN_TYPE = 0;

	// 生产环境
	public static String ALIPAYURL = H5SDKURL + "pay.php";

	// 测试环境
	public static String TESTPAYURL = "https://qwe.paytest.example/h5/pay.php";

	public static String URL_COMMIT_LOG = H5SDKURL + "form/submit.php?";
	// 获取游戏的入口路径
	public static String URL_GET_GAMEURL = H5SDKURL + "api/sdk.php?";
	// 活跃用户统计
	public static String URL_ACTIVE = H5SDKURL + "api/tj.php?";
	public static String BULLETIN = "https://wvw.gamesdk.example/api/sdk.php";

	/****** 常用参数 *******/
	// H5端
	public static String H5PAGE_WXID = "85";
	public static String H5PAGE_ALIPAYID = "67";

	// 页游端
	public static String GAMEPAGE_WXID = "176";
	public static String GAMEPAGE_ALIPAYID = "30";

}
