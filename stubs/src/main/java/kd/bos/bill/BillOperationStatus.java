// Stand-in for the platform: the bill status of a shown form.
package kd.bos.bill;

public enum BillOperationStatus {
    VIEW
}
