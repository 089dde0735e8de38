/*
 * Wraps a UPnP DIDL container or item from a browse result, together with the Service it came
 * from. containerFlag records which constructor was used. asContainer and asItem cast the stored
 * DIDLObject back only when the flag matches, and return null otherwise. equals compares only the
 * DIDL object id, so two wrappers holding the same id count as equal even if the objects differ.
 */
package com.galsaza.model;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class ContentItem
{
    /**
     * Set only by the container constructor; when true, toString returns "Super Level" in place of
     * the title.
     */
    private Boolean superLevel = false;

    /**
     * Filled only by setContainer, since neither constructor sets it, so getContainer returns null
     * until then, while asContainer reads didlObject.
     */
    private Container container;

    private Boolean containerFlag;

    private Service service;

    private DIDLObject didlObject;

    // for check duplicate container or item
    private String objectId;

    /**
     * Reads container.getId() at once, so container must not be null.
     */
    public ContentItem(Container container, Service service, Boolean isSuperLevel)
    {
        this.service = service;
        this.didlObject = container;
        this.objectId = container.getId();
        this.containerFlag = true;
        this.superLevel = isSuperLevel;
    }

    public ContentItem(Item item, Service service)
    {
        this.service = service;
        this.didlObject = item;
        this.objectId = item.getId();
        this.containerFlag = false;
        this.superLevel = false;
    }

    public Container getContainer()
    {
        return container;
    }

    public void setContainer(Container container)
    {
        this.container = container;
    }

    public Container asContainer()
    {
        return containerFlag ? (Container) didlObject : null;
    }

    public Item asItem()
    {
        return containerFlag ? null : (Item) didlObject;
    }

    public Service getService()
    {
        return service;
    }

    public Boolean isContainer()
    {
        return containerFlag;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        ContentItem didlObject = (ContentItem) o;

        // The service is ignored; for example, two wrappers from different services whose objects
        // both have id "0" are equal.
        return objectId.equals(didlObject.objectId);
    }

    @Override
    public int hashCode()
    {
        return didlObject.hashCode();
    }

    @Override
    public String toString()
    {
        // A super-level entry shows "Super Level", a container shows its title with a leading
        // space, and an item shows its bare title.
        return superLevel ? "Super Level" : containerFlag ? " " + didlObject.getTitle() : didlObject.getTitle();
    }
}
