/*
 * Stores the cart as one serialized list of CommodityDetail in an app-private file named per
 * server address and user name. Each public method rebuilds the same file name from two
 * preferences, so the three copies must stay identical or the methods would use different files.
 * initShoppingCart makes sure a readable file exists, readShoppingCart returns an empty list
 * whenever loading fails, and writeShoppingCart replaces the whole content.
 */
package wa.android.salesorder.tools;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import wa.android.common.utils.PreferencesUtil;
import wa.android.saleorder.data.CommodityDetail;

 public class ShoppingCart {
	private static boolean clearable = false;
	public static boolean isClearable() {
		return clearable;
	}
	 public static void setClearable(boolean _clearable) {
		 clearable = _clearable;
	}

	 /**
     * 读取购物车数据
     * 如果读取失败则返回空列表
     * @param c
     * @return
     */
    @SuppressWarnings("unchecked")
	public static List<CommodityDetail> readShoppingCart(Context c) {
    	// Dots, slashes and spaces are dropped, including the dot in "1.0": preferences "a.b/c"
    	// and "d e" give "abc10de".
    	final String NAME = (PreferencesUtil.readPreference(c, "SERVER_ADDRESS") + "1.0"
    			+ PreferencesUtil.readPreference(c, "USER_NAME")).replace(".", "")
				.replace("/", "").replace(" ", "");
		
    	List<CommodityDetail> chosenList = new ArrayList<CommodityDetail>();
		
		try (FileInputStream fileInputStream = c.openFileInput(NAME);
				ObjectInputStream finStream = new ObjectInputStream(
						fileInputStream)) {
			// The finally block returns, so any exception, including a ClassCastException from
			// this unchecked cast, is discarded and the empty list made above is returned.
			chosenList = (ArrayList<CommodityDetail>) finStream
					.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			return chosenList;
		}
    }
    
    /**
     * 写入购物车数据 采用覆盖的模式
     * 当写入失败时返回false
     * @param c
     * @param dataList
     * @return
     */
    public static boolean writeShoppingCart(Context c,
    		List<CommodityDetail> dataList) {
    	final String NAME = (PreferencesUtil.readPreference(c, "SERVER_ADDRESS") + "1.0"
    			+ PreferencesUtil.readPreference(c, "USER_NAME")).replace(".", "")
				.replace("/", "").replace(" ", "");
    	
    	boolean written = false;
    	try (FileOutputStream fileOutputStream = c.openFileOutput(NAME,
					Context.MODE_PRIVATE);
				ObjectOutputStream outstream = new ObjectOutputStream(
						fileOutputStream)) {
			// This overwrites the whole file. If the list or an element is not serializable, the
			// write fails, the file is closed and false is returned.
			outstream.writeObject(dataList);
			outstream.close();
			// Set only after writeObject has finished, so any exception leaves false.
			written = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return written;
    }
    
    /**
     * 加载购物车文件 如果不存在则创建一个新的文件
     * @param c
     */
    @SuppressWarnings("unchecked")
    public static void initShoppingCart(Context c) {
    	final String NAME = (PreferencesUtil.readPreference(c, "SERVER_ADDRESS") + "1.0"
    			+ PreferencesUtil.readPreference(c, "USER_NAME")).replace(".", "")
				.replace("/", "").replace(" ", "");
    	
    	// The list read here is thrown away; the read only checks that the file exists and
    	// deserializes.
    	try (FileInputStream fileInputStream = c.openFileInput(NAME);
				ObjectInputStream finStream = new ObjectInputStream(
						fileInputStream)) {
			List<CommodityDetail> chosenList = (ArrayList<CommodityDetail>) finStream
					.readObject();
		} catch (FileNotFoundException e) {
			createCartFile(c, NAME);
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Other read errors, such as a damaged stream, also reset the cart to an empty list,
			// while ClassNotFoundException leaves the file as it is.
			createCartFile(c, NAME);
			e.printStackTrace();
		}
    }
    
    /**
     * Overwrites the named file with an empty list; failures are only printed, so callers cannot
     * tell whether the file was made.
     */
    private static void createCartFile(Context c, String name) {
    	List<CommodityDetail> emptyCart = new ArrayList<CommodityDetail>();
    	
		try (FileOutputStream fileOutputStream = c.openFileOutput(name,
					Context.MODE_PRIVATE);
				ObjectOutputStream outstream = new ObjectOutputStream(
						fileOutputStream)) {
			outstream.writeObject(emptyCart);
			outstream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
