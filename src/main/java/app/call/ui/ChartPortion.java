package app.call.ui;

/**
 * One coloured part of a donut chart: value out of total, drawn in color.
 */
public class ChartPortion {

    private final int color;
    private final int total;
    private final int value;

    public ChartPortion(int color, int total, int value) {
        this.color = color;
        this.total = total;
        this.value = value;
    }

    public int getColor() {
        return color;
    }

    public int getTotal() {
        return total;
    }

    public int getValue() {
        return value;
    }
}
