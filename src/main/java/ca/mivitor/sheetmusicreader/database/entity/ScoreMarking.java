/*
 * Holds one drawn marking on a page and keeps its points as text in pointsList. getPoints and
 * addPoint parse that text into a PointF list on first use. Edits then go only to the list, so
 * flattenPoints must run to write them back to pointsList before it is stored.
 */
package ca.mivitor.sheetmusicreader.database.entity;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class ScoreMarking {
    public long markingID;

    public String markingType;

    public int onPage;

    /**
     * The list of points of the marking, each point separated by "p" and each coordinate separated by ","
     */
    public String pointsList;

    public int color;

    public float strokeWidth;

    public String textContent;

    private List<PointF> points = null;

    public ScoreMarking() {
    }

    public List<PointF> getPoints() {
        parsePoints();
        return points;
    }

    public void addPoint(PointF p) {
        parsePoints();
        // PointF equality compares coordinates, so a point already present is skipped.
        if (points.contains(p)) {
            return;
        }
        points.add(p);
    }

    private void parsePoints() {
        // Parsing runs once, so later writes to pointsList are not re-read.
        if (points != null) { return; }

        // A null or empty pointsList gives an empty list, while "1.5,2p3,4" gives (1.5,2) and
        // (3,4).
        String[] pointsSplit = pointsList != null && !pointsList.isEmpty() ? pointsList.split("p") : null;
        points = new ArrayList<>(pointsSplit == null ? 1 : pointsSplit.length);
        if (pointsSplit != null) {
            for (String s : pointsSplit) {
                String[] coordinates = s.split(",");
                PointF pf = new PointF();
                pf.x = Float.parseFloat(coordinates[0]);
                pf.y = Float.parseFloat(coordinates[1]);
                points.add(pf);
            }
        }
    }

    public void flattenPoints() {
        // Never parsed, so pointsList still holds every point.
        if (points == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        int count = points.size();
        for (PointF p : points) {
            sb.append(p.x);
            sb.append(",");
            sb.append(p.y);
            // count reaches zero only at the last point, so "p" separates points and never trails.
            if (--count > 0) {
                sb.append("p");
            }
        }
        pointsList = sb.toString();
    }
}
