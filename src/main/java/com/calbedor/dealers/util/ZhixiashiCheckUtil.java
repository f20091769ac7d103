/*
 * Shortens a place name to the first name in zhixia that it contains, otherwise returns it
 * unchanged. An empty result is replaced by fixed fallback text.
 */
package com.calbedor.dealers.util;

/**
 * 进阶验证直辖市
 */
public class ZhixiashiCheckUtil {
    private static String[] zhixia = new String[]{"北京","天津","重庆","上海"};

    public static String checkZhixiashi(String cityName){
        for (String city : zhixia){
            if (cityName.contains(city)){
                cityName = city;
                break;
            }
        }
        return  cityName.length()>0?cityName:"归属地未知";
    }
}
