/**
 * Holds one candidate merge of two class labels: its cross-validated accuracy, its PRE, its
 * display text, and the two label names, which PerformSelectedMerger may rewrite to combined
 * names. Instances sort by descending accuracy.
 */
public class Merger implements Comparable
{
	private String sText;
	private double dAccuracy;
	private String sMerger1;
	private String sMerger2;
	private double dPRE;

    Merger(String sText, double dAccuracy, double dPRE, String sMerger1, String sMerger2) {
    	this.sText=sText;
    	this.sMerger1=sMerger1;
    	this.sMerger2=sMerger2;
    	this.dAccuracy=dAccuracy;
    	this.dPRE=dPRE;
    }

    public String getText() {
    	return sText;
    }

    public void setMerger1(String sMerger1) {
    	this.sMerger1 = sMerger1;
    }

    public void setMerger2(String sMerger2) {
    	this.sMerger2 = sMerger2;
    }

    public String getMerger1()
    {
    	return sMerger1;
    }

    public String getMerger2()
    {
    	return sMerger2;
    }

    public double getAccuracy() {
        return dAccuracy;
    }

    public double getPRE() {
    	return dPRE;
    }

    public String toString()
    {
        return(dAccuracy + "%, PRE: " + dPRE + "%, " + sText);
    }

	public int compareTo(Object o) {
		Merger mOtherMerger = (Merger) o;
	    // Other accuracy minus this one, scaled by 1000; higher accuracy sorts first, a 0.1
	    // difference gives 100, and equal accuracies compare as 0.
	    return (int) ((mOtherMerger.getAccuracy()-dAccuracy)*1000);
	}
}
