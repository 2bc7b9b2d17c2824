# The PeopleSoft (DrariRex) design tree and schemas of the stored service "hcm", through AE.
# Run it from the console: PYTHON home/samples/DrariRex/explore
adapter, config = 'DrariRex', 'hcm'
components = ['DrariRex/Component Interfaces', 'DrariRex/Component Interfaces/CUSTOMER_INFO',
              'DrariRex/Component Interfaces/CUSTOMER_INFO/Properties', 'DrariRex/Messages',
              'DrariRex/Messages/CUSTOMER_SYNC.VERSION_1', 'DrariRex/Component Interfaces(RPC)',
              'DrariRex/Component Interfaces(RPC)/CUSTOMER_INFO']
schemas = ['DrariRex/Component Interfaces/CUSTOMER_INFO', 'DrariRex/Messages/CUSTOMER_SYNC.VERSION_1',
           'DrariRex/Component Interfaces(RPC)/CUSTOMER_INFO/query']
execfile('home/samples/aewalk.py')
