/*
 * Supplies the value kept in a holder that wraps a SupplierImpl; a shared instance is created when
 * the class loads.
 */
package app.internal;

import app.supply.Supplier;
import app.supply.Suppliers;

public final class CachedSupplier implements Supplier {

  public static CachedSupplier instance = new CachedSupplier();
  public final Suppliers.Holder holder;
  
  public CachedSupplier(){
    SupplierImpl supplier=new SupplierImpl();
    holder=new Suppliers.Holder<>(supplier);
  }
  
  @Override
  public Object get() {
    return (CachedValue) holder.value;
  }
}
