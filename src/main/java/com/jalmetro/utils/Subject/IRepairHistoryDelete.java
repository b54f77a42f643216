/*
 * The callback DeleteSubject calls with the tab index and the deleted ids.
 */
package com.jalmetro.utils.Subject;

import java.util.List;

/**
 * 维修记录删除的观察者：删除成功后按当前页签刷新
 */
public interface IRepairHistoryDelete {

	void update(int currentTab, List<String> strID);
}
