/*
 * Holds one chart point: a count plus either a week number or a day.
 */
package nl.zenrofen.URincontrol;

public class Data {
    int cnt, week;
    String date;
}
