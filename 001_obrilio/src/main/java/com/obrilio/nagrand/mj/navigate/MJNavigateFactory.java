/*
 * Creates a navigation manager by wrapping the given data source in an MJNavigateManager.
 */
package com.obrilio.nagrand.mj.navigate;

import com.obrilio.nagrand.mj.datasource.IMJDataSource;

/**
 * MJNavigate工厂
 */
public final class MJNavigateFactory {
	
	/**
	 * 创建实例
	 */
	public static IMJNavigateManager create(IMJDataSource dataSource){
		// Each call builds a new instance; none is cached or reused.
		return new MJNavigateManager(dataSource);
	}

}
