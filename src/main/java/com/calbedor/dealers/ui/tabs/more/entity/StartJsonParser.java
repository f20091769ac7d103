/*
 * On return code zero, reads the first element of "list" as startup configuration. It stores
 * update details through SPHelper under fixed keys, sets two Global visibility flags, and passes
 * an optional freeze triple to CheatConfig. It returns an empty string on success and null for
 * other codes, so callers can only tell the outcomes apart by null versus non-null; the parsed
 * values themselves live in preferences and globals.
 */
package com.calbedor.dealers.ui.tabs.more.entity;

import com.calbedor.dealers.data.Global;
import com.calbedor.dealers.util.CheatConfig;
import com.calbedor.dealers.util.SPHelper;
import com.calbedor.dealers.volley.parser.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartJsonParser extends JsonParser<String> {

	@Override
	protected String parseResult(int returncode,String result) throws Exception {
		
		if(returncode==0){
				JSONObject job=new JSONObject(result);
				JSONArray listJosn = job.getJSONArray("list");
				
				JSONObject listObj = listJosn.getJSONObject(0);
				
				String newVersion = listObj.getString("AppLastVersion");
				String address = listObj.getString("AppUpaddress");
				String updataInfo = listObj.getString("Info");
				int fource= listObj.getInt("IsForce");
				 
                // Preferences are written before the flags and freeze values are read. A later
                // failure, such as a missing IMVisible key, leaves the update data saved but the
                // globals unchanged.
                SPHelper.getInstance().commitString("NewVersion", newVersion);
                SPHelper.getInstance().commitString("UpdateUrl", address);
                SPHelper.getInstance().commitString("UpdateInfo", updataInfo);
                SPHelper.getInstance().commitInt("UpdateForce", fource);
                // Only the value 1 enables a flag; any other integer disables it.
                Global.IMVisible=listObj.getInt("IMVisible")==1?true:false;
                Global.ScanVisible=listObj.getInt("PurchaseCodeVisible")==1?true:false;
                
                String[] params =listObj.getString("freeze").split(",");

                // The freeze value is used only when it splits into exactly three comma-separated
                // parts, such as "1,2,3"; otherwise CheatConfig is not touched. A part that is not
                // an integer makes Integer.valueOf throw NumberFormatException.
                if(params.length==3)
                {
                	CheatConfig.getInstance().config(Integer.valueOf(params[0]), Integer.valueOf(params[1]), Integer.valueOf(params[2]));
                } 
			return "";
		}
		return null;
	}
	
}
