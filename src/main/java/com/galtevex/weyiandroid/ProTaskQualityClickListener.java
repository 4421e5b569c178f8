/*
 * Routes clicks in the proficiency-quality dialog by view id. The four squares report levels 1 to
 * 4 to the host's ProficiencyListener, and the options button runs the dialog's options handler
 * and then its toast.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;

class ProTaskQualityClickListener implements View.OnClickListener {

	final ProTaskQualityFragment owner;
	
	ProTaskQualityClickListener(ProTaskQualityFragment recipient) {
		this.owner = recipient;
	}
	
	
	
	@Override
	public void onClick(View v) {
		
		// Views with any other id are ignored.
		switch (v.getId()) {
		
			case R.id.pro_task_quality_options_btn: 
				this.owner.handleOptionsClick();
				this.owner.showToast();
				break;
			case R.id.pro_task_quality_square_one:
				// The host reference is null before onAttach and after onDetach; a tap at those
				// times is ignored.
				if(this.owner.listener != null) {
					this.owner.listener.onProficiencyChanged(1);
				}
				break;
			case R.id.pro_task_quality_square_two:
				if(this.owner.listener != null) {
					this.owner.listener.onProficiencyChanged(2);
				}
				break;
			case R.id.pro_task_quality_square_three:
				if(this.owner.listener != null) {
					this.owner.listener.onProficiencyChanged(3);
				}
				break;
			case R.id.pro_task_quality_square_four:
				if(this.owner.listener != null) {
					this.owner.listener.onProficiencyChanged(4);
				}
				break;
		}
	}

}
