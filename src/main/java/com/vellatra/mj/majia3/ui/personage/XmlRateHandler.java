/*
 * SAX handler that turns "bank" elements, each containing "num" elements, into a list of RateBank
 * objects holding their RateNumber children. startElement creates the current object from its
 * attributes by position, and endElement attaches it: a num to the current bank, a bank to the
 * result list.
 */
package com.vellatra.mj.majia3.ui.personage;

import com.vellatra.mj.majia3.model.RateBank;
import com.vellatra.mj.majia3.model.RateNumber;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class XmlRateHandler extends DefaultHandler {

    private List<RateBank> list = new ArrayList<>();
    /**
     * The bank being built; each "num" must be nested inside a "bank", since endElement adds it to
     * this object's list.
     */
    RateBank rateBank;
    RateNumber rateNumber;

    /**
     * Returns the handler's own list, which is complete only after parsing ends.
     */
    public List<RateBank> getList() {
        return list;
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        switch (qName) {
            case "bank":
                rateBank = new RateBank();
                // Attributes are read by index, not by name, so attribute order in the XML
                // matters.
                rateBank.setName(attributes.getValue(0));
                rateBank.setNum(new ArrayList<RateNumber>());
                break;
            case "num":
                rateNumber = new RateNumber();
                rateNumber.setName(attributes.getValue(0));
                // The second attribute becomes the rate and the first the name.
                rateNumber.setRate(attributes.getValue(1));
                break;
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        switch (qName) {
            case "bank":
                list.add(rateBank);
                break;
            case "num":
                rateBank.getNum().add(rateNumber);
                break;
        }
    }
}
