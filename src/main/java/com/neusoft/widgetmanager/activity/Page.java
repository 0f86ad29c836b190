/*
 * Splits a list of widget entities into pages of NUMDATA items. It tracks the page count, a
 * 1-based current page and the absolute index of a tapped item. The constructor and refreshPage
 * derive the page count from the list size by ceiling division. getPageData slices whatever list
 * it is given using that stored size, so the list passed in should be the one that was counted.
 */
package com.neusoft.widgetmanager.activity;

import com.neusoft.widgetmanager.entity.WidgetEntity;

import java.util.LinkedList;
import java.util.List;

/**
 * @describe Paging.
 * Each page holds NUMDATA widget blocks.
 */
public class Page {

	// 分页长度,每页显示固定数量的数据
	public static int NUMDATA = 16;

	// 总页数
	private int pageSize;
 
	// 当前页码，从1开始计算
	private int currentPageNum;
 
	// widget总数
	private int totalNum;

	// 当前点击的item的位置
	private int currentNum;
 
	/**
	 * Page 0 returns the whole list. Otherwise it takes items from (pageIndex-1)*NUMDATA up to
	 * pageIndex*NUMDATA, clipped to totalNum; with 20 items, page 2 gives indices 16 to 19.
	 * Copying into a new list leaves the result independent of the subList view.
	 */
	public List<WidgetEntity> getPageData(int pageIndex,
			LinkedList<WidgetEntity> lstPageEntity) {
		// 页面数据
		List<WidgetEntity> lstPageData = null;
		int endIndex = 0;
		if (pageIndex == 1) {
			endIndex = pageIndex * NUMDATA;
			if (endIndex > totalNum)
				endIndex = totalNum;
			lstPageData = lstPageEntity.subList(0, endIndex);
		} else if (pageIndex == 0) {
			lstPageData = lstPageEntity;
		} else {
			endIndex = pageIndex * NUMDATA;
			if (endIndex > totalNum)
				endIndex = totalNum;
			lstPageData = lstPageEntity.subList((pageIndex - 1) * NUMDATA,
					endIndex);
		}
		List<WidgetEntity> lstPageEntityCopy = new LinkedList<WidgetEntity>();
		lstPageEntityCopy.addAll(lstPageData);
		return lstPageEntityCopy;
	}

	public Page(LinkedList<WidgetEntity> lstPageEntity) {
		this.totalNum = lstPageEntity.size();
		// With 33 items, 33/16 gives 2, and the remainder of 1 adds a third page; an empty list
		// gives 0 pages.
		this.pageSize = this.totalNum / NUMDATA;
		if (this.totalNum % NUMDATA != 0)
			this.pageSize += 1;
		this.currentPageNum = 1;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getCurrentPageNum() {
 
		return currentPageNum;
	}
 
	public void nextCurrentPage() {
		int endIndex = currentPageNum * NUMDATA + NUMDATA;
		if (endIndex > totalNum)
			endIndex = totalNum;
		currentPageNum += 1;
	}

	public void preCurrentPage() {
		currentPageNum -= 1;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getCurrentNum() {
		return currentNum;
	}

	public void setCurrentNum(int currentNum) {
		if (this.currentPageNum > 1) {
			// Turns a position within the current page into an absolute index; position 5 on page
			// 3 becomes 2*16+5 = 37.
			this.currentNum = (this.currentPageNum - 1) * NUMDATA + currentNum;
		} else {
			this.currentNum = currentNum;
		}
	}

	public void setCurrentPageNum(int currentPageNum) {
		this.currentPageNum = currentPageNum;
	}

	public void refreshPage(LinkedList<WidgetEntity> lstPageEntity) {
		this.totalNum = lstPageEntity.size();
		this.pageSize = this.totalNum / NUMDATA;
		if (this.totalNum % NUMDATA != 0)
			this.pageSize += 1;
		// Keeps the current page in range after the list changes. On page 3 with the list shrunk
		// to 20 items (2 pages), it moves to page 2; a page of 0 within range is raised to 1.
		if(this.currentPageNum > this.pageSize)
		{
			this.currentPageNum = this.pageSize;
		}else if(this.currentPageNum == 0)
		{
			this.currentPageNum += 1;
		}
	}
}
