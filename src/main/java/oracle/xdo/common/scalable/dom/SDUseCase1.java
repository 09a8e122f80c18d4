/*
 * Generates random customer, invoice and transaction data into a four-level table tree (root,
 * Customer, Invoice, Trx). It adds records top-down using the tables' add-then-closeRecord
 * protocol and stops once the generated transaction count reaches MAX_TRX_COUNT. It then saves the
 * document as a binary file and an XML file in the working directory, printing memory use at each
 * stage, and closes the document and the context.
 */
package oracle.xdo.common.scalable.dom;

import java.io.File;
import java.io.IOException;

import oracle.xdo.common.scalable.ScalableArray;
import oracle.xdo.common.scalable.ScalableContext;
import oracle.xdo.common.scalable.Utils;

public class SDUseCase1
{
    /**
     * Context on the current directory; genDate and SDDocument both use it.
     */
    ScalableContext mContext = new ScalableContext(null, null,
                                                   new File("."), null);

    static final int CUST_COUNT = 500;
    static final int INVOICE_COUNT = 10;
    static final int TRX_COUNT = 20;
    static final int ITEM_NAME_COUNT = 10000;
    
    static final int MAX_TRX_COUNT = 100000;
    
    int mInvoiceStartNo = 12345;
    /**
     * Incremented as each Invoice is built, so it counts generated transactions, and that count
     * controls the loop in test1.
     */
    int mTotalTrxCount = 0;
    Customer[] mCustomers;
    String[] mItemNames;
    
    class Customer
    { 
        String mFirstName, mLastName, mState, mZipcode, mAddress;        
        Customer()
        {
            mFirstName = Utils.genString(16);
            mLastName = Utils.genString(16);
            mAddress = Utils.genString(20);
            mState = Utils.genState();
            mZipcode = Utils.genZipcode();
        }
    
        /**
         * Creates new random invoices on every call, so a customer picked twice gets different
         * invoices.
         */
        public Invoice[] getInvoices()
        {
            int i;
            Invoice[] invs = new Invoice[Utils.genInt(9)];
            for(i = 0; i < invs.length; i++)
                invs[i] = new Invoice();
            return invs;
        }
    }
    
    class Invoice
    {
        String mDate;
        String mNumber;
        Transaction[] mTrxs;
        
        public Invoice()
        {
            // Passes a start one year before now and a one-year span; the long literal keeps
            // 365*24*3600*1000 = 31,536,000,000 ms from overflowing int.
            mDate = Utils.genDate(mContext,
                                  System.currentTimeMillis() - 365 * 24 * 3600 * 1000l,
                                  365 * 24 * 3600 * 1000l, false);
            // Invoice numbers run in sequence from 12345 across all invoices and go through
            // frontPaddedStr with width 8.
            mNumber =
                        Utils.frontPaddedStr(String.valueOf(mInvoiceStartNo++),
                                             8);
            int lng = Utils.genInt(19);
            mTrxs = new Transaction[lng];
            for(int i = 0; i < lng; i++)
                mTrxs[i] = new Transaction();
            mTotalTrxCount += lng;
        }
        
        public Transaction[] getTrxs()
        {
            return mTrxs;
        }
        
        public double getTotalAmount()
        {
            double result = 0.00;
            for(int i = 0; i < mTrxs.length; i++)
                result += mTrxs[i].mTotal;
            return result;
        }
    }
    
    class Transaction
    {
        String mItemCode;
        String mItemName;
        int mQuantity;
        double mItemCost;
        double mTotal;
        
        Transaction()
        {
            mQuantity = 1 + Utils.genInt(9);
            // Rounds the cost to cents: 123.456 becomes 12345.6, which rounds to 12346 and gives
            // 123.46.
            mItemCost = Math.round( Utils.genDouble(1000.00) * 100.00 )/
                         100.00;
            mTotal = mItemCost * mQuantity;
            // mItemNames.length is read here before getItemName runs, so the name array must
            // already exist or this throws NullPointerException.
            int itmIdx = Utils.genInt(mItemNames.length - 1);
            // ItemCode is the item index offset by 20000
            mItemCode = Utils.frontPaddedStr(String.valueOf(itmIdx + 20000), 6);
            mItemName = getItemName(itmIdx);
        }
    }
    
    /**
     * Builds a pool of CUST_COUNT customers on first use and returns a randomly indexed one, so
     * the same customer can be added many times.
     */
    private Customer getCustomer()
    {
        if( mCustomers == null )
        {
            mCustomers = new Customer[CUST_COUNT];
            for(int i = 0; i < mCustomers.length; i++)
                mCustomers[i] = new Customer();            
        }   
        return mCustomers[ Utils.genInt(mCustomers.length - 1) ];
    }
    
    private String getItemName(int idx)
    {
        if( mItemNames == null )
        {
            mItemNames = new String[ITEM_NAME_COUNT];
            for(int i = 0; i < mItemNames.length; i++)
                mItemNames[i] = Utils.genString(80);            
        }
        return mItemNames[idx];
    }    
    
    /**
     * For each customer it adds one Customer record, then each invoice record with its transaction
     * records, closing each record after its children so the next add opens a new record under the
     * right parent.
     */
    private void test1()
    {
        // make sure the item names exist before transactions are generated
        getItemName(0);
        
        SDDocument doc = new SDDocument(mContext);
        // rootTbl has no columns; its record 0 is opened by the first customer's getRecordNo and
        // stays open to the end, so every customer belongs to it.
        SDTable rootTbl = doc.createTable(null, "SDUseCase1");
        SDTable custTbl = doc.createTable(rootTbl, "Customer");
        SDTable invTbl = doc.createTable(custTbl, "Invoice");        
        SDTable trxTbl = doc.createTable(invTbl, "Trx");

        custTbl.createColumn("FName", ScalableArray.DataType.DT_STRING);
        custTbl.createColumn("LName", ScalableArray.DataType.DT_STRING);
        custTbl.createColumn("Address", ScalableArray.DataType.DT_STRING);
        custTbl.createColumn("State", ScalableArray.DataType.DT_STRING);
        custTbl.createColumn("ZipCode", ScalableArray.DataType.DT_STRING);

        invTbl.createColumn("InvDate", ScalableArray.DataType.DT_STRING);
        invTbl.createColumn("InvNo", ScalableArray.DataType.DT_STRING);
        invTbl.createColumn("InvTotal", ScalableArray.DataType.DT_STRING);

        trxTbl.createColumn("ItemCode", ScalableArray.DataType.DT_STRING);
        trxTbl.createColumn("ItemName", ScalableArray.DataType.DT_STRING);
        trxTbl.createColumn("ItemCost", ScalableArray.DataType.DT_STRING);
        trxTbl.createColumn("ItemQty", ScalableArray.DataType.DT_STRING);
        trxTbl.createColumn("ItemTotal", ScalableArray.DataType.DT_STRING);
        
        Customer cust;
        Invoice inv;
        Transaction trx;
        Invoice[] invoices;
        Transaction[] trxs;
        
        // One buffer is reused at every level; the size argument to addColumnData selects the
        // leading entries and must equal the table's column count.
        String[] buff = new String[10];
        int trxIdx;
        int invIdx;
        
        // The check runs only after a whole customer is added, so the final total can exceed
        // MAX_TRX_COUNT.
        while(mTotalTrxCount < MAX_TRX_COUNT)
        {
            cust = getCustomer();
            buff[0] = cust.mFirstName;
            buff[1] = cust.mLastName;
            buff[2] = cust.mAddress;
            buff[3] = cust.mState;
            buff[4] = cust.mZipcode;            
            // Opens a new customer record; the invoice records added below link to it until
            // custTbl.closeRecord.
            custTbl.addColumnData(buff, 5);

            invoices = cust.getInvoices();
            for(invIdx = 0; invIdx < invoices.length; invIdx++)
            {
                inv = invoices[invIdx];
                buff[0] = inv.mDate;
                buff[1] = inv.mNumber;
                buff[2] = String.valueOf(inv.getTotalAmount());            
                invTbl.addColumnData(buff, 3);
                
                trxs = inv.getTrxs();
                for(trxIdx = 0; trxIdx < trxs.length; trxIdx++)
                {
                    trx = trxs[trxIdx];
                    buff[0] = trx.mItemCode;
                    buff[1] = trx.mItemName;
                    buff[2] = String.valueOf(trx.mItemCost);
                    buff[3] = String.valueOf(trx.mQuantity);
                    buff[4] = String.valueOf(trx.mTotal);

                    trxTbl.addColumnData(buff, 5);
                    trxTbl.closeRecord();
                }
                
                invTbl.closeRecord();                
            }   
            custTbl.closeRecord();

            // Prints progress whenever the customer count is a multiple of 1000.
            if( custTbl.size() % 1000 == 0 )
            Utils.printMemory("Saving customer " + custTbl.size() + " trx#" + 
            mTotalTrxCount);
        }
        rootTbl.closeRecord();

        Utils.printMemory("Saving customer " + custTbl.size() + " trx#" +
                            mTotalTrxCount);
        try
        {
            Utils.printMemory("After all data are added");
            // An IOException is printed and skips the remaining saves and closes.
            doc.saveToBinFile(new File("./SDUseCase1.bin"), true);
            Utils.printMemory("After writing bin");
            doc.saveToXMLFile(new File("./SDUseCase1.xml"), true);
            Utils.printMemory("After writing XML");
            doc.close();
            doc = null;
            mContext.close();
            mContext = null;
            Utils.printMemory("Program terminated");
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }    
    }
    
    public static void main(String[] args)
    {
        SDUseCase1 obj = new SDUseCase1();
        obj.test1();
    }
}
