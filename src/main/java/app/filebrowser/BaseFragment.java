/*
 * Registers each subclass with the default EventBus when it attaches and unregisters it on detach,
 * so its @Subscribe methods receive events only while it is attached.
 */
package app.filebrowser;

import android.content.Context;
import android.support.v4.app.Fragment;

import org.greenrobot.eventbus.EventBus;

public class BaseFragment extends Fragment {

	public BaseFragment() {
		// Required empty public constructor
		}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		EventBus.getDefault().register(this);
		}

	@Override
	public void onDetach() {
		EventBus.getDefault().unregister(this);
		super.onDetach();
		}
	}
