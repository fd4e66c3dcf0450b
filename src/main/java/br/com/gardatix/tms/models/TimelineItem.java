package br.com.gardatix.tms.models;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of the timeline: the date as FormatterUtil.formatDate writes it (the key the timeline
 * groups by), a weekday label and that day's expenses as the group's children. The expense list is
 * the live one that the timeline edits.
 */
public class TimelineItem implements ParentListItem {

    private String date;
    private String weekday;
    private ArrayList<Expense> expenses;

    public TimelineItem(String date, String weekday, ArrayList<Expense> expenses) {
        this.date = date;
        this.weekday = weekday;
        this.expenses = expenses;
    }

    public String getDate() {
        return date;
    }

    public String getWeekday() {
        return weekday;
    }

    public List<Expense> getExpenses() {
        return expenses;
    }

    @Override
    public List<?> getChildItemList() {
        return expenses;
    }

    // Days open with their expenses showing.
    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }
}
