package com.neusoft.API.Widget.PIM;

/*
 * A task of the widget's task list; the task calls of PimJS take it but read nothing from it.
 */
public class TaskItem {
}
