/*
 * Keeps a list of delete observers and fans each deletion out to all of them.
 */
package com.jalmetro.utils.Subject;

import java.util.ArrayList;
import java.util.List;

/**
 * 维修记录删除的通知者
 */
public class DeleteSubject {

	private List<IRepairHistoryDelete> observers = new ArrayList<IRepairHistoryDelete>();

	public void registerObserver(IRepairHistoryDelete observer) {
		// A second registration of the same observer is ignored, so it is called once per change.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void removeAll() {
		observers.clear();
	}

	public void notifyChange(int currentTab, List<String> ids) {
		// Iterates over a copy, so an observer that registers or clears during update does not
		// break the loop.
		for (IRepairHistoryDelete observer : new ArrayList<IRepairHistoryDelete>(observers)) {
			observer.update(currentTab, ids);
		}
	}
}
