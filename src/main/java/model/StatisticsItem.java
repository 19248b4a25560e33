/*
 * A label and a value, both text, held in public fields that are set directly.
 */
package model;

public class StatisticsItem {
	public String label;
	public String value;
}
