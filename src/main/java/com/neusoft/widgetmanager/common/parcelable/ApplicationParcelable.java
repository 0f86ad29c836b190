/*
 * Wraps an EngineUpdateEntity so it can travel in a Parcel. writeToParcel writes it with
 * writeValue, and the CREATOR reads it back by calling the Parcel constructor.
 */
package com.neusoft.widgetmanager.common.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.neusoft.widgetmanager.update.entity.EngineUpdateEntity;

public class ApplicationParcelable implements Parcelable {
	private EngineUpdateEntity engineUpdateEntity;
	
	/**
	 * Reads the one value that writeToParcel wrote, using the entity class's own class loader so
	 * that the cast can resolve the type; the read order must match the write order.
	 */
	public ApplicationParcelable(Parcel source){
		engineUpdateEntity = (EngineUpdateEntity) source.readValue(EngineUpdateEntity.class.getClassLoader());
	}
	
	public ApplicationParcelable(EngineUpdateEntity entity) {
		this.engineUpdateEntity = entity;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(engineUpdateEntity);
	}
	
	public static final Parcelable.Creator<ApplicationParcelable> CREATOR = new Creator<ApplicationParcelable>() {

		@Override
		public ApplicationParcelable createFromParcel(Parcel source) {
			return new ApplicationParcelable(source);
		}

		@Override
		public ApplicationParcelable[] newArray(int size) {
			throw new UnsupportedOperationException();
		}

	};

	public EngineUpdateEntity getEngineUpdateEntity() {
		return engineUpdateEntity;
	}

	public void setEngineUpdateEntity(EngineUpdateEntity engineUpdateEntity) {
		this.engineUpdateEntity = engineUpdateEntity;
	}

}
